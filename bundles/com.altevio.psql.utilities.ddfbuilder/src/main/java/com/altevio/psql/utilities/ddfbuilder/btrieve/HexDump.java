/*
 * Prints a byte array to standard output as a hex dump. Each row shows a four-digit hex offset,
 * then the bytes in hex, and for full rows their printable characters.
 */
package com.altevio.psql.utilities.ddfbuilder.btrieve;

public class HexDump {

	/**
	 * Pads to four uppercase hex digits: 26 prints "001A". Offsets from 0x10000 upward print all
	 * of their digits, with no padding.
	 */
	public static void PrintOffset(int offset) {

		String temp = Integer.toHexString(offset);
		int len = temp.length();

		if (len == 1) {
			System.out.print("000");
		} else if (len == 2) {
			System.out.print("00");
		} else if (len == 3) {
			System.out.print("0");
		}
		System.out.print(temp.toUpperCase());
		System.out.print("    ");
	}

	public static void PrintHexRow(byte[] data, int dataSize, int colwidth) {

		byte temp;
		int i = 0;
		int ib = 0;
		byte[] Arow = new byte[colwidth];

		for (ib = 0; ib < dataSize; ib++) {

			if (ib == 0) {
				PrintOffset(0);
			}

			temp = data[ib];
			// The mask turns negative bytes into 0 to 255, so 0xF0 prints "F0" rather than a
			// sign-extended value.
			String hex = Integer.toHexString(0x000000FF & temp);
			if (hex.length() == 1) {
				System.out.print("0");
			}
			System.out.print(hex.toUpperCase());
			System.out.print(" ");

			Arow[(ib % colwidth)] = temp;

			// i always equals ib + 1. With colwidth 16 and dataSize 20, the dump prints a full row
			// at 0000 with its ASCII text, then row 0010 with four bytes and no ASCII part.
			if (((++i) % (colwidth)) == 0) {
				System.out.print("  ");
				HexDump.PrintASCIIRow(Arow, colwidth);
				System.out.println();

				if (ib + 1 < dataSize) {
					PrintOffset(ib + 1);
				}
			}
		}
		System.out.println();
	}

	public static void PrintASCIIRow(byte[] row, int colwidth) {

		for (int i = 0; i < colwidth; i++) {
			// Bytes are signed, so values 0x80 and above are negative and print as dots.
			if ((row[i] >= 32) && (row[i] <= 127)) {
				System.out.print(((char) row[i]));
			} else {
				System.out.print(".");
			}
		}
	}
}
