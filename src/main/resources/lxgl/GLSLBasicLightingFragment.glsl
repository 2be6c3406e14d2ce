#version 120
// Lit pass: illuminance of one spot light in footcandles (candela * cos / d^2),
// scaled so FCScale footcandles give full brightness, limited to FLimit.
// DepthPattern holds the light's depth map: a stored depth of 0 (gobo or shutter)
// or 0.0001 (oval mask) blocks the light; a nearer surface casts a shadow that
// lets ShadowFactor of the light through.
uniform vec3 LightPosition;
uniform vec3 LightDirection;
uniform float SpotCutoff;
uniform float FCScale;
uniform float Candela;
uniform float Falloff;
uniform float ShadowBias;
uniform float FLimit;
uniform float ShadowFactor;
uniform vec4 LightColor;
uniform sampler2D DepthPattern;
varying vec3 vPosition;
varying vec3 vColor;
varying vec3 vNormal;
varying vec4 vLightClip;

void main()
{
	vec3 toSurface = vPosition - LightPosition;
	float d = length(toSurface);
	vec3 L = toSurface / max(d, 0.0001);
	float coneCos = dot(L, normalize(LightDirection));
	float outer = cos(radians(SpotCutoff));
	float inner = cos(radians(SpotCutoff * Falloff));
	float spot = smoothstep(outer, inner, coneCos);
	float incidence = max(dot(normalize(vNormal), -L), 0.0);
	float light = 0.0;
	if ((spot > 0.0) && (incidence > 0.0) && (vLightClip.w > 0.0)) {
		vec3 lc = (vLightClip.xyz / vLightClip.w) * 0.5 + 0.5;
		float stored = texture2D(DepthPattern, lc.xy).r;
		float visible = 1.0;
		if ((stored <= 0.0001) || (lc.x < 0.0) || (lc.x > 1.0) || (lc.y < 0.0) || (lc.y > 1.0)) {
			visible = 0.0;
		} else if (lc.z - ShadowBias > stored) {
			visible = ShadowFactor;
		}
		float fc = Candela * incidence / max(d * d, 0.0001);
		light = min(spot * visible * fc / FCScale, FLimit);
	}
	gl_FragColor = vec4(clamp(vColor * LightColor.rgb * light, 0.0, 1.0), 1.0);
}
