precision mediump float;

uniform sampler2D inputImageTexture;
uniform vec2 vignetteCenter;
uniform float vignetteStart;
uniform float vignetteEnd;

varying vec2 textureCoordinate;
varying vec2 blurStep;

void main()
{
    // the farther from the centre, past vignetteStart, the wider the blur
    float amount = smoothstep(vignetteStart, vignetteEnd, distance(textureCoordinate, vignetteCenter));
    vec2 step = blurStep * 4.0 * amount;
    vec4 sum = texture2D(inputImageTexture, textureCoordinate) * 0.2270270270;
    sum += texture2D(inputImageTexture, textureCoordinate + step) * 0.3162162162;
    sum += texture2D(inputImageTexture, textureCoordinate - step) * 0.3162162162;
    sum += texture2D(inputImageTexture, textureCoordinate + step * 2.0) * 0.0702702703;
    sum += texture2D(inputImageTexture, textureCoordinate - step * 2.0) * 0.0702702703;
    gl_FragColor = sum;
}
