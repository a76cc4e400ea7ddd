/*
 * Describes one activation or licensing error as a numeric code, a name, a message and a
 * visibility flag. It can show the message in an OK-only alert dialog. The int constants list the
 * known codes. The setters change this object and return it, so calls can be chained.
 */
package jp.syronor.activation;

import android.app.AlertDialog;
import android.content.Context;

public class ActivationError
{
  /**
   * Codes span ranges: 0–3 for purchase and device state, 101–111 for license checks, 199, 201–202
   * for time, 301–306 for server and network, then 500, 801–802 and 999.
   */
  public static final int ACCESS_TIMED_OUT = 110;
  public static final int CONTACTING_SERVER = 106;
  public static final int DEBUG = 500;
  public static final int DEVICE_CHANGED = 2;
  public static final int EMPTY_ERROR = 801;
  public static final int GOOGLE_PANIC = 199;
  public static final int INVALID_COOKIE = 301;
  public static final int INVALID_DEIVICE = 3;
  public static final int INVALID_PACKAGE_NAME = 107;
  public static final int INVALID_RETURN = 303;
  public static final int INVALID_SERVER_DATA = 302;
  public static final int INVALID_SIGNATURE = 111;
  public static final int INVALID_UID = 108;
  public static final int SYRONOR_SERVER_DOWN = 304;
  public static final int LICENCED = 101;
  public static final int LICENCED_OLD_KEY = 103;
  public static final int NOT_LICENCED = 102;
  public static final int NOT_MANAGED = 104;
  public static final int NOT_PURCHASED = 0;
  public static final int NO_3G_ACCESS = 305;
  public static final int NO_SIM_CARD = 306;
  public static final int OVER_QUOTA = 109;
  public static final int PROGRAM_ERROR = 802;
  public static final int PURCHASED = 1;
  public static final int SERVER_FAILURE = 105;
  public static final int TIMESTAMP_ERROR = 201;
  public static final int TIME_REVERSE = 202;
  public static final int UNKNOWN = 999;
  public String cause;
  public int code;
  public String info;
  /**
   * Both constructors set this to this, so each setter returns the same object it changed.
   */
  ActivationError myInstance;
  public String name;
  public boolean visible;

  public ActivationError()
  {
    this.myInstance = this;
  }

  public ActivationError(int code, String name)
  {
    this.code = code;
    this.name = name;
    // Explicit, although false is already the default for a boolean field.
    this.visible = false;
    this.myInstance = this;
  }

  public ActivationError Builder()
  {
    // Only reached if myInstance was cleared; otherwise Builder returns this same object rather
    // than a new one.
    if (this.myInstance == null)
      this.myInstance = new ActivationError();
    return this.myInstance;
  }

  public ActivationError setCode(int code)
  {
    this.code = code;
    return this.myInstance;
  }

  public ActivationError setInfo(String info)
  {
    this.info = info;
    return this.myInstance;
  }

  public ActivationError setName(String name)
  {
    this.name = name;
    return this.myInstance;
  }

  public ActivationError setVisible(boolean visible)
  {
    this.visible = visible;
    return this.myInstance;
  }

  public AlertDialog getDialog(Context context)
  {
    // The dialog shows only info, not the code or name; a null info gives an empty message. The OK
    // button has no listener, so it only dismisses. The caller must call show() on the result.
    return new AlertDialog.Builder(context).setTitle("\u30a8\u30e9\u30fc").setMessage(this.info)
      .setPositiveButton("OK", null).create();
  }
}
