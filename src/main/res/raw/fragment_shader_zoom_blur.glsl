precision mediump float;

uniform sampler2D inputImageTexture;
uniform vec2 blurCenter;
uniform float blurSize;

varying vec2 textureCoordinate;

void main()
{
    // samples along the line to the centre, weighted towards the pixel itself
    vec2 offset = (blurCenter - textureCoordinate) * blurSize / 100.0;
    vec4 sum = texture2D(inputImageTexture, textureCoordinate) * 0.18;
    sum += texture2D(inputImageTexture, textureCoordinate + offset) * 0.15;
    sum += texture2D(inputImageTexture, textureCoordinate + 2.0 * offset) * 0.12;
    sum += texture2D(inputImageTexture, textureCoordinate + 3.0 * offset) * 0.09;
    sum += texture2D(inputImageTexture, textureCoordinate + 4.0 * offset) * 0.05;
    sum += texture2D(inputImageTexture, textureCoordinate - offset) * 0.15;
    sum += texture2D(inputImageTexture, textureCoordinate - 2.0 * offset) * 0.12;
    sum += texture2D(inputImageTexture, textureCoordinate - 3.0 * offset) * 0.09;
    sum += texture2D(inputImageTexture, textureCoordinate - 4.0 * offset) * 0.05;
    gl_FragColor = sum;
}
