#version 120
// Depth pass: only the depth buffer matters.

void main()
{
	gl_FragColor = vec4(1.0);
}
