package net.calrorex.soundrecorder;

/**
 * A complex number for SurfaceRender's FFT. The operations return new numbers and leave both
 * operands as they were.
 */
public class Complex {
	public double real;
	public double image;

	public Complex() {
	}

	public Complex(double real) {
		this.real = real;
	}

	public Complex(double real, double image) {
		this.real = real;
		this.image = image;
	}

	/** The product. */
	public Complex cc(Complex c) {
		return new Complex(real * c.real - image * c.image, real * c.image + image * c.real);
	}

	/** The difference. */
	public Complex cut(Complex c) {
		return new Complex(real - c.real, image - c.image);
	}

	public Complex sum(Complex c) {
		return new Complex(real + c.real, image + c.image);
	}

	/** The magnitude, truncated to an int. */
	public int getIntValue() {
		return (int) Math.sqrt(real * real + image * image);
	}
}
