/* Fragment shader for a plain 2D (bitmap) texture. */
precision mediump float;

uniform sampler2D u_Texture;
varying vec2 v_TexCoordinate;

void main() {
    gl_FragColor = texture2D(u_Texture, v_TexCoordinate);
}
