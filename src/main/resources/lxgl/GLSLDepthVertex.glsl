#version 120
// Depth pass: the scene seen from the light.
uniform mat4 ProjModelViewMatrix;
attribute vec3 Position;

void main()
{
	gl_Position = ProjModelViewMatrix * vec4(Position, 1.0);
}
