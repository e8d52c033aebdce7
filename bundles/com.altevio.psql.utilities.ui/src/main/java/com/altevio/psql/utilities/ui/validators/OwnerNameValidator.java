/*
 * Validates owner-name text typed into a JFace input dialog: isValid returns null to accept, an
 * empty string for blank text, or a localized message. Plain names are capped at 24 characters,
 * and 0x-prefixed names longer than that go through the hex checks.
 */
package com.altevio.psql.utilities.ui.validators;

import com.altevio.psql.utilities.ui.Messages;

import org.eclipse.jface.dialogs.IInputValidator;

public class OwnerNameValidator implements IInputValidator {

	private static final int MAX_OWNER_NAME_BYTES = 24;

	private static final int MAX_HEX_OWNER_NAME_BYTES = 48;

	private static final int HEX_OWNER_NAME_MIN_SIZE = 32;

	public OwnerNameValidator( ) {
	}

	public void setDialog( ){
	}

	public String isValid( String newText ) {

		newText = newText.trim( );

		if( newText.length( ) == 0 ) {
			return "";
		}

		if( !newText.toLowerCase( ).startsWith( "0x" ) ) {
			return (newText.length() <= MAX_OWNER_NAME_BYTES) ? null : Messages.OWNER_NAME_ALPHA_LIMIT_ERR.get(MAX_OWNER_NAME_BYTES);
		} 

		if( newText.length( ) > MAX_OWNER_NAME_BYTES ) { 
			return validateHexOwnerName( newText );
		}
		return null;
	}

	private String validateHexOwnerName( String newText ) {
		String hexStr = newText.substring( 2 );
		if( hexStr.length( ) > MAX_HEX_OWNER_NAME_BYTES ) {
			return Messages.OWNER_NAME_HEX_LIMIT_ERR.get(MAX_HEX_OWNER_NAME_BYTES);
		} 
		if( hexStr.length( ) < HEX_OWNER_NAME_MIN_SIZE ) {
			return Messages.OWNER_NAME_HEX_MIN_LIMIT_ERR.get(HEX_OWNER_NAME_MIN_SIZE);
		}
		try {
			for( int i = 0; i < hexStr.length( ); i++ ) {
				Short.parseShort( hexStr.charAt( i ) + "", 16 );
				// Odd i closes a byte pair, so "00" at positions 0-1 or 2-3 is rejected, but zeros
				// straddling two pairs, as in "1001", are not.
				if( (i % 2 == 1) && (hexStr.charAt( i ) == '0' && hexStr.charAt( i - 1 ) == '0') ) {
					return Messages.OWNER_NAME_HEX_ENCODED_NULL_ERR.get();
				}
			}
		} catch( NumberFormatException e ) {
			return Messages.OWNER_NAME_HEX_CHAR_ERR.get();
		}
		// This runs after the digit loop, so an odd length that also has a bad digit reports the
		// character error.
		if( (hexStr.length( ) % 2 != 0) ) {
			return Messages.OWNER_NAME_HEX_CHAR_NUM_ERR.get();
		}
		return null;
	}
}
