package com.veltebex.topkeeper.decoding;

import com.google.zxing.BarcodeFormat;

import java.util.Vector;
import java.util.regex.Pattern;

/**
 * Fixed format lists for barcode decoding, filled once in static initializers. DecodeThread copies
 * them into a new Vector for its default list, so these shared lists stay unchanged.
 */
final class DecodeFormats {

	private static final Pattern COMMA_PATTERN = Pattern.compile(",");

	static final Vector<BarcodeFormat> PRODUCT_FORMATS;
	static {
		PRODUCT_FORMATS = new Vector<BarcodeFormat>(5);
		PRODUCT_FORMATS.add(BarcodeFormat.d);
		PRODUCT_FORMATS.add(BarcodeFormat.c);
		PRODUCT_FORMATS.add(BarcodeFormat.f);
		PRODUCT_FORMATS.add(BarcodeFormat.e);
		PRODUCT_FORMATS.add(BarcodeFormat.m);
	}

	static final Vector<BarcodeFormat> ONE_D_FORMATS;
	static {
		// Capacity is the product list size plus the four formats added below. ONE_D_FORMATS
		// always starts with every PRODUCT_FORMATS entry.
		ONE_D_FORMATS = new Vector<BarcodeFormat>(PRODUCT_FORMATS.size() + 4);
		ONE_D_FORMATS.addAll(PRODUCT_FORMATS);
		ONE_D_FORMATS.add(BarcodeFormat.i);
		ONE_D_FORMATS.add(BarcodeFormat.j);
		ONE_D_FORMATS.add(BarcodeFormat.h);
		ONE_D_FORMATS.add(BarcodeFormat.l);
	}

	static final Vector<BarcodeFormat> QR_FORMATS;
	static {
		QR_FORMATS = new Vector<BarcodeFormat>(1);
		QR_FORMATS.add(BarcodeFormat.a);
	}

	static final Vector<BarcodeFormat> DATA_MATRIX_FORMATS;
	static {
		DATA_MATRIX_FORMATS = new Vector<BarcodeFormat>(1);
		DATA_MATRIX_FORMATS.add(BarcodeFormat.b);
	}

}
