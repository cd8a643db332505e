/*
 * Reaches the system keyguard service through reflection so the lock screen can be dismissed. The
 * constructor binds to the keyguard service, and when the connection arrives the inner connection
 * turns the binder into an interface object through the stub's asInterface and stores it. dismiss
 * and dismissForce then invoke interface methods on that object by reflection. While the object is
 * absent, including before the connection arrives, they only log a warning. cleanup unbinds.
 */
package com.htc.HTCSpeaker.overlayui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

public class KeyguardTouchDelegateReflection
{
  protected static final boolean DEBUG = false;
  static final String KEYGUARD_CLASS = "com.android.keyguard.KeyguardService";
  static final String KEYGUARD_PACKAGE = "com.android.keyguard";
  protected static final String TAG = "KeyguardTouchDelegate";
  private Context mContext;
  private ServiceConnection mKeyguardConnection;
  /**
   * Reflected keyguard interface object. It is null until connected, after a disconnect, or when
   * getService failed.
   */
  private Object mService;
  
  private Object getService(IBinder binder)
  {
    // Any reflection failure, including a missing interface class, is logged and yields null, so
    // later dismiss calls only log NO SERVICE.
    Object keyguardService = null;
    try
    {
      Class stubClass = Class.forName("com.android.internal.policy.IKeyguardService$Stub");
      if (stubClass != null) {
        keyguardService = stubClass.getMethod("asInterface", new Class[] { IBinder.class }).invoke(null, new Object[] { binder });
      }
    }
    catch (ClassNotFoundException e)
    {
      Log.i("KeyguardTouchDelegate", "getService no support");
    }
    catch (Exception e)
    {
      Log.i("KeyguardTouchDelegate", "getService e:" + e);
    }
    return keyguardService;
  }
  
  private void dismiss(Object keyguardService)
  {
    try
    {
      // The no-argument method is looked up by name and invoked on the given object. Failures are
      // logged and never thrown.
      Class serviceClass = Class.forName("com.android.internal.policy.IKeyguardService");
      if (serviceClass != null) {
        serviceClass.getMethod("dismiss", new Class[0]).invoke(keyguardService, new Object[0]);
      }
    }
    catch (ClassNotFoundException e)
    {
      Log.i("KeyguardTouchDelegate", "dismiss no support");
    }
    catch (Exception e)
    {
      Log.i("KeyguardTouchDelegate", "dismiss e:" + e);
    }
  }
  
  private void doKeyguardTimeout(Object keyguardService, Bundle bundle)
  {
    try
    {
      Class serviceClass = Class.forName("com.android.internal.policy.IKeyguardService");
      if (serviceClass != null) {
        // Same lookup as dismiss, but for the one-argument doKeyguardTimeout, with the Bundle
        // passed through.
        serviceClass.getMethod("doKeyguardTimeout", new Class[] { Bundle.class }).invoke(keyguardService, new Object[] { bundle });
      }
    }
    catch (ClassNotFoundException e)
    {
      Log.i("KeyguardTouchDelegate", "doKeyguardTimeout no support");
    }
    catch (Exception e)
    {
      Log.i("KeyguardTouchDelegate", "doKeyguardTimeout e:" + e);
    }
  }
  
  public KeyguardTouchDelegateReflection(Context context)
  {
    // With a null context nothing is bound, and cleanup later does nothing.
    if ((mKeyguardConnection == null) && (context != null))
    {
      mContext = context;
      mKeyguardConnection = new KeyguardConnection();
      Intent intent = new Intent();
      intent.setClassName("com.android.keyguard", "com.android.keyguard.KeyguardService");
      // If binding fails, no connection callback arrives, so mService stays null and both dismiss
      // methods only log.
      if (!context.bindService(intent, mKeyguardConnection, 1)) {}
    }
  }
  
  public void cleanup()
  {
    if ((mKeyguardConnection != null) && (mContext != null))
    {
      mContext.unbindService(mKeyguardConnection);
      // Clearing the connection makes a second cleanup call a no-op.
      mKeyguardConnection = null;
    }
  }
  
  public void dismiss()
  {
    Object service = mService;
    if (service != null)
    {
      try
      {
        dismiss(service);
      }
      catch (Exception e)
      {
        Log.e("KeyguardTouchDelegate", "Exception calling keyguard.dismiss()!", e);
      }
    }
    else
    {
      Log.w("KeyguardTouchDelegate", "dismiss(): NO SERVICE!");
    }
  }
  
  public void dismissForce()
  {
    Object service = mService;
    if (service != null)
    {
      try
      {
        Bundle bundle = new Bundle();
        // Rather than calling dismiss, this sends doKeyguardTimeout a Bundle whose
        // htc_lockscreen_action entry is 400.
        bundle.putInt("htc_lockscreen_action", 400);
        doKeyguardTimeout(service, bundle);
      }
      catch (Exception e)
      {
        Log.e("KeyguardTouchDelegate", "Exception calling keyguard.dismiss()!", e);
      }
    }
    else
    {
      Log.w("KeyguardTouchDelegate", "dismiss(): NO SERVICE!");
    }
  }
  
  private class KeyguardConnection
    implements ServiceConnection
  {
    private KeyguardConnection() {}
    
    @Override
    public void onServiceConnected(ComponentName name, IBinder binder)
    {
      Log.d("KeyguardTouchDelegate", "Connected to keyguard");
      mService = getService(binder);
    }
    
    @Override
    public void onServiceDisconnected(ComponentName name)
    {
      Log.d("KeyguardTouchDelegate", "Disconnected from keyguard");
      mService = null;
    }
  }
}
