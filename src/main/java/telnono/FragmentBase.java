/*
 * Abstract base fragment whose create and destroy-view steps run in managed code; subclasses
 * extend it and inherit the forwarding of these two lifecycle calls. Registration binds the two
 * native methods at class load, before any subclass instance is made.
 */
package telnono;

abstract public class FragmentBase
	extends androidx.fragment.app.Fragment
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onCreate:(Landroid/os/Bundle;)V:GetOnCreate_Landroid_os_Bundle_Handler\n" +
			"n_onDestroyView:()V:GetOnDestroyViewHandler\n" +
			"";
		mono.android.Runtime.register ("TaxFreeShopping.Droid.Fragments.FragmentBase, TaxFreeShopping.Droid", FragmentBase.class, __md_methods);
	}


	public FragmentBase ()
	{
		super ();
		// The class is abstract, so getClass never equals FragmentBase.class and this branch does
		// not run; activation is left to the subclass constructor.
		if (getClass () == FragmentBase.class) {
			mono.android.TypeManager.Activate ("TaxFreeShopping.Droid.Fragments.FragmentBase, TaxFreeShopping.Droid", "", this, new java.lang.Object[] {  });
		}
	}


	public FragmentBase (int contentLayoutId)
	{
		super (contentLayoutId);
		if (getClass () == FragmentBase.class) {
			mono.android.TypeManager.Activate ("TaxFreeShopping.Droid.Fragments.FragmentBase, TaxFreeShopping.Droid", "System.Int32, mscorlib", this, new java.lang.Object[] { contentLayoutId });
		}
	}


	@Override
	public void onCreate (android.os.Bundle bundle)
	{
		n_onCreate (bundle);
	}

	private native void n_onCreate (android.os.Bundle bundle);


	/**
	 * The native handler runs in place of the superclass method; the Java override makes no super
	 * call.
	 */
	@Override
	public void onDestroyView ()
	{
		n_onDestroyView ();
	}

	private native void n_onDestroyView ();

	private java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	/**
	 * Clears references added by monodroidAddReference without dropping the list itself.
	 */
	@Override
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
