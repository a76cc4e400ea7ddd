package jp.co.weltalin.android.ymarket.activatecommon;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface; every call can throw RemoteException if the remote service dies.
 */
public abstract interface c extends IInterface
{
  public abstract int activateAbort()
    throws RemoteException;

  public abstract int activateCancelled(int code)
    throws RemoteException;

  public abstract int activateError(int code)
    throws RemoteException;

  public abstract int checkClientSession()
    throws RemoteException;

  public abstract int isSecretSaved()
    throws RemoteException;

  /**
   * flag and data are passed through unchanged; the int result is an opaque status.
   */
  public abstract int prepareLibrary(boolean flag, byte[] data)
    throws RemoteException;

  /**
   * secret is passed across the process boundary as raw bytes.
   */
  public abstract int saveSecret(int id, byte[] secret, int flags)
    throws RemoteException;
}
