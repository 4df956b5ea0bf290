// ScreenFilter's fragment shader: draws a YUV (I420) frame from its three planes as RGB (BT.601).
precision mediump float;
varying vec2 aCoord;
uniform sampler2D sampler_y;
uniform sampler2D sampler_u;
uniform sampler2D sampler_v;

void main() {
    float y = texture2D(sampler_y, aCoord).r;
    float u = texture2D(sampler_u, aCoord).r - 0.5;
    float v = texture2D(sampler_v, aCoord).r - 0.5;
    gl_FragColor = vec4(y + 1.402 * v, y - 0.344 * u - 0.714 * v, y + 1.772 * u, 1.0);
}
