/* Fragment shader for YUV 4:2:0 planar frames: one luminance texture per plane
   (Y, U, V on units 0, 1, 2) and a 3x3 colour conversion matrix (BT.709). */
precision mediump float;

uniform sampler2D u_TextureX;
uniform sampler2D u_TextureY;
uniform sampler2D u_TextureZ;
uniform mat3 u_ColorConversion;
varying vec2 v_TexCoordinate;

void main() {
    vec3 yuv;
    yuv.x = texture2D(u_TextureX, v_TexCoordinate).r - (16.0 / 255.0);
    yuv.y = texture2D(u_TextureY, v_TexCoordinate).r - 0.5;
    yuv.z = texture2D(u_TextureZ, v_TexCoordinate).r - 0.5;
    gl_FragColor = vec4(u_ColorConversion * yuv, 1.0);
}
