#version 150

// Screen blur. The blur strength (0..1) is the alpha of ColorModulator.
uniform sampler2D Sampler0;
uniform vec4 ColorModulator;
uniform vec2 ScreenSize;

in vec2 texCoord0;

out vec4 fragColor;

void main() {
    float strength = clamp(ColorModulator.a, 0.0, 1.0);
    vec2 texel = 1.0 / max(ScreenSize, vec2(1.0));
    float radius = strength * 12.0;

    vec3 sum = vec3(0.0);
    float total = 0.0;
    for (int x = -3; x <= 3; x++) {
        for (int y = -3; y <= 3; y++) {
            vec2 offset = vec2(float(x), float(y)) / 3.0 * radius * texel;
            float weight = exp(-float(x * x + y * y) / 8.0);
            sum += texture(Sampler0, texCoord0 + offset).rgb * weight;
            total += weight;
        }
    }

    fragColor = vec4(sum / total, 1.0);
}
