/*
 * Passes each UIChangeListener callback from Java to a managed peer run by the Mono runtime. Every
 * public method hands its arguments, unchanged, to a private native method of the same name with
 * an n_ prefix. The static initializer registers these native methods with the runtime when the
 * class loads, so they are bound before the constructor or any callback can run. The constructor
 * activates the managed peer, and the reference list keeps Java objects reachable until it is
 * cleared.
 */
package mono.io.anyline2.view;

public class UIChangeListenerImplementor
	implements
		mono.android.IGCUserPeer,
		io.anyline2.view.UIChangeListener
{
	/**
	 * Newline-separated entries, each split by colons into the native method name, its JNI
	 * signature, a handler name and a managed type; the final empty string just ends the
	 * concatenation after the last newline.
	 */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_delayScanTime:(Lio/anyline2/viewplugin/ScanViewPlugin;)V:GetDelayScanTime_Lio_anyline2_viewplugin_ScanViewPlugin_Handler:IO.Anyline2.View.IUIChangeListenerInvoker, AnylineXamarinSDK.Droid\n" +
			"n_drawVisualFeedback:(Lio/anyline2/viewplugin/ScanViewPlugin;Ljava/lang/Object;)V:GetDrawVisualFeedback_Lio_anyline2_viewplugin_ScanViewPlugin_Ljava_lang_Object_Handler:IO.Anyline2.View.IUIChangeListenerInvoker, AnylineXamarinSDK.Droid\n" +
			"n_onBlinkAnimation:()V:GetOnBlinkAnimationHandler:IO.Anyline2.View.IUIChangeListenerInvoker, AnylineXamarinSDK.Droid\n" +
			"n_onBrightnessUpdate:(I)V:GetOnBrightnessUpdate_IHandler:IO.Anyline2.View.IUIChangeListenerInvoker, AnylineXamarinSDK.Droid\n" +
			"n_onCutoutChanged:(Ljava/util/List;)V:GetOnCutoutChanged_Ljava_util_List_Handler:IO.Anyline2.View.IUIChangeListenerInvoker, AnylineXamarinSDK.Droid\n" +
			"n_onCutoutVisibility:(Lio/anyline2/viewplugin/ScanViewPlugin;Z)V:GetOnCutoutVisibility_Lio_anyline2_viewplugin_ScanViewPlugin_ZHandler:IO.Anyline2.View.IUIChangeListenerInvoker, AnylineXamarinSDK.Droid\n" +
			"n_onScanViewPluginStart:(Lio/anyline2/viewplugin/ScanViewPlugin;)V:GetOnScanViewPluginStart_Lio_anyline2_viewplugin_ScanViewPlugin_Handler:IO.Anyline2.View.IUIChangeListenerInvoker, AnylineXamarinSDK.Droid\n" +
			"n_onScanViewPluginStop:(Lio/anyline2/viewplugin/ScanViewPlugin;)V:GetOnScanViewPluginStop_Lio_anyline2_viewplugin_ScanViewPlugin_Handler:IO.Anyline2.View.IUIChangeListenerInvoker, AnylineXamarinSDK.Droid\n" +
			"";
		// A static initializer completes before any instance exists, so every n_ method is
		// registered before it can be called.
		mono.android.Runtime.register ("IO.Anyline2.View.IUIChangeListenerImplementor, AnylineXamarinSDK.Droid", UIChangeListenerImplementor.class, __md_methods);
	}


	public UIChangeListenerImplementor ()
	{
		super ();
		// Only an exact instance of this class activates its managed peer here, with an empty
		// signature and no arguments; subclass instances skip the call.
		if (getClass () == UIChangeListenerImplementor.class)
			mono.android.TypeManager.Activate ("IO.Anyline2.View.IUIChangeListenerImplementor, AnylineXamarinSDK.Droid", "", this, new java.lang.Object[] {  });
	}


	public void delayScanTime (io.anyline2.viewplugin.ScanViewPlugin p0)
	{
		// Each public callback only delegates, so any behaviour comes from the managed handler
		// registered for its n_ method.
		n_delayScanTime (p0);
	}

	private native void n_delayScanTime (io.anyline2.viewplugin.ScanViewPlugin p0);


	public void drawVisualFeedback (io.anyline2.viewplugin.ScanViewPlugin p0, java.lang.Object p1)
	{
		n_drawVisualFeedback (p0, p1);
	}

	private native void n_drawVisualFeedback (io.anyline2.viewplugin.ScanViewPlugin p0, java.lang.Object p1);


	public void onBlinkAnimation ()
	{
		n_onBlinkAnimation ();
	}

	private native void n_onBlinkAnimation ();


	public void onBrightnessUpdate (int p0)
	{
		n_onBrightnessUpdate (p0);
	}

	private native void n_onBrightnessUpdate (int p0);


	public void onCutoutChanged (java.util.List p0)
	{
		// The raw List is forwarded without copying or type checks.
		n_onCutoutChanged (p0);
	}

	private native void n_onCutoutChanged (java.util.List p0);


	public void onCutoutVisibility (io.anyline2.viewplugin.ScanViewPlugin p0, boolean p1)
	{
		n_onCutoutVisibility (p0, p1);
	}

	private native void n_onCutoutVisibility (io.anyline2.viewplugin.ScanViewPlugin p0, boolean p1);


	public void onScanViewPluginStart (io.anyline2.viewplugin.ScanViewPlugin p0)
	{
		n_onScanViewPluginStart (p0);
	}

	private native void n_onScanViewPluginStart (io.anyline2.viewplugin.ScanViewPlugin p0);


	public void onScanViewPluginStop (io.anyline2.viewplugin.ScanViewPlugin p0)
	{
		n_onScanViewPluginStop (p0);
	}

	private native void n_onScanViewPluginStop (io.anyline2.viewplugin.ScanViewPlugin p0);

	/**
	 * Stays null until the first monodroidAddReference call, so instances that never add
	 * references allocate no list.
	 */
	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		// The list is emptied rather than set to null, so later adds reuse the same list.
		if (refList != null)
			refList.clear ();
	}
}
