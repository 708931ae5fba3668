/* Vertex shader shared by every MD360Program variant (GLSL ES 2).
   Attributes bound by name: a_Position, a_TexCoordinate.
   u_MVMatrix and u_GravityMatrix are looked up by MD360Program; they are declared
   here but not needed for the plain projection. */
uniform mat4 u_MVPMatrix;
uniform mat4 u_MVMatrix;
uniform mat3 u_GravityMatrix;

attribute vec4 a_Position;
attribute vec2 a_TexCoordinate;

varying vec2 v_TexCoordinate;

void main() {
    v_TexCoordinate = a_TexCoordinate;
    gl_Position = u_MVPMatrix * a_Position;
}
