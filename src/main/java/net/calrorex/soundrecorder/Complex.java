/*
 * Holds real and imaginary parts in public fields, which callers may also set directly.
 */
package net.calrorex.soundrecorder;

/**
 * A complex number for SurfaceRender's FFT. The operations return new numbers and leave both
 * operands as they were.
 */
public class Complex {
	public double real;
	public double imaginary;

	public Complex() {
	}

	public Complex(double real) {
		this.real = real;
	}

	public Complex(double real, double imaginary) {
		this.real = real;
		this.imaginary = imaginary;
	}

	/** The product. */
	public Complex multiply(Complex c) {
		// (a+bi)(c+di) = (ac−bd) + (ad+bc)i, so (1+2i)(3+4i) gives −5+10i.
		return new Complex(real * c.real - imaginary * c.imaginary, real * c.imaginary + imaginary * c.real);
	}

	/** The difference. */
	public Complex subtract(Complex c) {
		return new Complex(real - c.real, imaginary - c.imaginary);
	}

	public Complex add(Complex c) {
		return new Complex(real + c.real, imaginary + c.imaginary);
	}

	/** The magnitude, truncated to an int. */
	public int getIntValue() {
		// 3+4i gives 5, and a magnitude of 2.9 gives 2.
		return (int) Math.sqrt(real * real + imaginary * imaginary);
	}
}
