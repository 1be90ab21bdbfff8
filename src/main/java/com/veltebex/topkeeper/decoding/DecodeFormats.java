/*
 * Groups ZXing barcode formats into fixed, shared sets that the decoder uses as its default list
 * of formats to accept. The sets are built once, in static initializers that run in the order they
 * appear, so ONE_D_FORMATS can copy PRODUCT_FORMATS after that set is already filled.
 */
package com.veltebex.topkeeper.decoding;

import com.google.zxing.BarcodeFormat;

import java.util.Vector;
import java.util.regex.Pattern;

final class DecodeFormats {

	private static final Pattern COMMA_PATTERN = Pattern.compile(",");

	static final Vector<BarcodeFormat> PRODUCT_FORMATS;
	static {
		PRODUCT_FORMATS = new Vector<BarcodeFormat>(5);
		PRODUCT_FORMATS.add(BarcodeFormat.UPC_A);
		PRODUCT_FORMATS.add(BarcodeFormat.UPC_E);
		PRODUCT_FORMATS.add(BarcodeFormat.EAN_13);
		PRODUCT_FORMATS.add(BarcodeFormat.EAN_8);
		PRODUCT_FORMATS.add(BarcodeFormat.RSS_14);
	}

	static final Vector<BarcodeFormat> ONE_D_FORMATS;
	static {
		// Capacity is the five product formats plus the four added below, so 5 + 4 = 9 and the
		// vector never grows.
		ONE_D_FORMATS = new Vector<BarcodeFormat>(PRODUCT_FORMATS.size() + 4);
		ONE_D_FORMATS.addAll(PRODUCT_FORMATS);
		ONE_D_FORMATS.add(BarcodeFormat.CODE_39);
		ONE_D_FORMATS.add(BarcodeFormat.CODE_93);
		ONE_D_FORMATS.add(BarcodeFormat.CODE_128);
		ONE_D_FORMATS.add(BarcodeFormat.ITF);
	}

	static final Vector<BarcodeFormat> QR_FORMATS;
	static {
		QR_FORMATS = new Vector<BarcodeFormat>(1);
		QR_FORMATS.add(BarcodeFormat.QR_CODE);
	}

	static final Vector<BarcodeFormat> DATA_MATRIX_FORMATS;
	static {
		DATA_MATRIX_FORMATS = new Vector<BarcodeFormat>(1);
		DATA_MATRIX_FORMATS.add(BarcodeFormat.DATA_MATRIX);
	}

}
