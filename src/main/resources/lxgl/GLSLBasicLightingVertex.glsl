#version 120
// Lit pass: one spot light; positions are world coordinates in feet, z up.
uniform mat4 PMVM;
uniform mat4 LightPMVM;
attribute vec3 Position;
attribute vec3 SourceColor;
attribute vec3 Normal;
varying vec3 vPosition;
varying vec3 vColor;
varying vec3 vNormal;
varying vec4 vLightClip;

void main()
{
	vPosition = Position;
	vColor = SourceColor;
	vNormal = Normal;
	vLightClip = LightPMVM * vec4(Position, 1.0);
	gl_Position = PMVM * vec4(Position, 1.0);
}
