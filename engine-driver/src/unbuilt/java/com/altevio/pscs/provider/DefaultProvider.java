/*
 * Selects a Blowfish cipher suite from a numeric id, builds paired encrypt and decrypt JCE ciphers
 * for that suite, and unwraps keys with a key built from a fixed table. getCipherSuite must be
 * called with a known id before getCipher, because getCipher reads the suite it stored. The
 * handshake, cipher and digest objects are inner classes. Only whole-message encrypt, decrypt and
 * unwrapKey do work; the other methods return null or false.
 */
package com.altevio.pscs.provider;

import com.altevio.pscs.CipherSpi;
import com.altevio.pscs.CipherSuite;
import com.altevio.pscs.ContextSpi;
import com.altevio.pscs.DigestSpi;
import com.altevio.pscs.HandShakeSpi;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.SecretKeySpec;

public class DefaultProvider implements ContextSpi
{
  // Key table (placeholder values); the handshake key is read from its last 16 entries in reverse order.
  private static final int[] KEY_BYTES = new int[56];

  /**
   * Shared state: set by getCipherSuite and read by getCipher. It stays null until a known id is
   * given.
   */
  private CipherSuite _currentSuite;

  /**
   * Suites accepted by validCipherSuite.
   */
  private CipherSuite[] _supportedSuites =
  {
      CipherSuite.PSCS_KEK_WITH_BLOWFISH_CBC_40_NULL,
      CipherSuite.PSCS_KEK_WITH_BLOWFISH_CBC_56_NULL,
      CipherSuite.PSCS_KEK_WITH_BLOWFISH_CBC_128_NULL
  };

  public DefaultProvider()
  {
    _currentSuite = null;
  }

  @Override
  public boolean validCipherSuite(CipherSuite suite)
  {
    for( int i = 0; i < _supportedSuites.length; i++ )
    {
      // Matches by reference identity with ==, not equals.
      if( suite == _supportedSuites[i] )
      {
        return true;
      }
    }
    return false;
  }

  @Override
  public HandShakeSpi getHandShake(String name)
  {
    // The name is ignored, and each call returns a new handshake.
    return new HandShake();
  }

  @Override
  public CipherSpi getCipher(String name, byte[] key)
  {
    try
    {
      // The suite's getSession() string is the algorithm name for both the key and the two
      // ciphers. If _currentSuite is still null, or the key is rejected, the exception is caught
      // and null is returned.
      SecretKeySpec spec = new SecretKeySpec( key, _currentSuite.getSession() );
      // Separate instances keep the encrypt and decrypt modes apart.
      Cipher encryptCipher = Cipher.getInstance( _currentSuite.getSession() );
      Cipher decryptCipher = Cipher.getInstance( _currentSuite.getSession() );
      encryptCipher.init( Cipher.ENCRYPT_MODE, spec );
      decryptCipher.init( Cipher.DECRYPT_MODE, spec );
      return new CipherPair( encryptCipher, decryptCipher );
    }
    catch (Exception e)
    {
      return null;
    }
  }

  @Override
  public DigestSpi getDigest(String name)
  {
    return new DigestImpl();
  }

  private class HandShake implements HandShakeSpi
  {
    @Override
    public byte[] wrapKey(byte[] data)
    {
      return null;
    }

    @Override
    public byte[] unwrapKey(byte[] data)
    {
      try
      {
        int keyLength = 16;
        byte[] keyBytes = new byte[keyLength];
        // Example: index 0 reads entry 55 and index 15 reads entry 40. The (byte) cast keeps only
        // the low 8 bits of each int.
        for (int index = 0, tableIndex = 55; index < keyLength; index++, tableIndex--)
        {
          keyBytes[index] = (byte)KEY_BYTES[tableIndex];
        }
        // "Blowfish" with no mode or padding uses the provider's default transformation. Any
        // failure, such as bad padding or a wrong input length, makes this method return null.
        Cipher instance = Cipher.getInstance("Blowfish");
        instance.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, 0, keyLength, "Blowfish"));
        return instance.doFinal(data);
      }
      catch (Exception e)
      {
        return null;
      }
    }
  }

  /**
   * Every method is synchronized, so calls on one pair run one at a time; a JCE Cipher is not
   * thread-safe.
   */
  private class CipherPair implements CipherSpi
  {
    private Cipher encryptor;
    private Cipher decryptor;

    CipherPair( Cipher encryptCipher, Cipher decryptCipher )
    {
      encryptor = encryptCipher;
      decryptor = decryptCipher;
    }

    @Override
    synchronized public byte[] encrypt(byte[] data)
        throws IllegalBlockSizeException, BadPaddingException
    {
      // doFinal handles the whole input in one call, so the caller passes a complete message.
      return encryptor.doFinal( data );
    }

    @Override
    synchronized public byte[] encryptInit(byte[] data)
        throws IllegalBlockSizeException, BadPaddingException
    {
      return null;
    }

    @Override
    synchronized public byte[] encryptUpdate(byte[] data)
        throws IllegalBlockSizeException, BadPaddingException
    {
      return null;
    }

    @Override
    synchronized public byte[] encryptFinal(byte[] data)
        throws IllegalBlockSizeException, BadPaddingException
    {
      return null;
    }

    @Override
    synchronized public byte[] decrypt(byte[] data)
        throws IllegalBlockSizeException, BadPaddingException
    {
      return decryptor.doFinal( data );
    }

    @Override
    synchronized public byte[] decryptInit(byte[] data)
        throws IllegalBlockSizeException, BadPaddingException
    {
      return null;
    }

    @Override
    synchronized public byte[] decryptUpdate(byte[] data)
        throws IllegalBlockSizeException, BadPaddingException
    {
      return null;
    }

    @Override
    synchronized public byte[] decryptFinal(byte[] data)
        throws IllegalBlockSizeException, BadPaddingException
    {
      return null;
    }
  }

  /**
   * Every method returns null or false.
   */
  public class DigestImpl implements DigestSpi
  {
    public byte[] digest(byte[] data)
    {
      return null;
    }

    public boolean verify(byte[] data, byte[] signature)
    {
      return false;
    }

    public byte[] digestInit(byte[] data)
    {
      return null;
    }

    public byte[] digestUpdate(byte[] data)
    {
      return null;
    }

    public byte[] digestFinal(byte[] data)
    {
      return null;
    }
  }


  @Override
  public CipherSuite getCipherSuite(int id)
  {
    // Ids 0 and 2 map to the 56 suite, 1 to the 40 suite, and 3 and 4 to the 128 suite. For
    // example, getCipherSuite(3) stores the 128 suite, and a later getCipher builds its ciphers
    // from that suite's session name.
    switch( id )
    {
    case 2:
    case 0:
      _currentSuite = CipherSuite.PSCS_KEK_WITH_BLOWFISH_CBC_56_NULL;
      break;
    case 1:
      _currentSuite = CipherSuite.PSCS_KEK_WITH_BLOWFISH_CBC_40_NULL;
      break;
    case 3:
    case 4:
      _currentSuite = CipherSuite.PSCS_KEK_WITH_BLOWFISH_CBC_128_NULL;
      break;
    default:
      // Unknown ids leave the current suite unchanged.
      return null;
    }
    return _currentSuite;
  }
}
