package fragments;

/**
 * Abstract base of the fragments that show the camera; the camera callbacks are built with it.
 * Its own behaviour is managed, and subclasses register their own overrides.
 */
abstract public class FragmentWithCamera
	extends telnono.FragmentBase
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"";
		mono.android.Runtime.register ("TaxFreeShopping.Droid.Fragments.FragmentWithCamera, TaxFreeShopping.Droid", FragmentWithCamera.class, __md_methods);
	}


	public FragmentWithCamera ()
	{
		super ();
		if (getClass () == FragmentWithCamera.class) {
			mono.android.TypeManager.Activate ("TaxFreeShopping.Droid.Fragments.FragmentWithCamera, TaxFreeShopping.Droid", "", this, new java.lang.Object[] {  });
		}
	}


	public FragmentWithCamera (int contentLayoutId)
	{
		super (contentLayoutId);
		if (getClass () == FragmentWithCamera.class) {
			mono.android.TypeManager.Activate ("TaxFreeShopping.Droid.Fragments.FragmentWithCamera, TaxFreeShopping.Droid", "System.Int32, mscorlib", this, new java.lang.Object[] { contentLayoutId });
		}
	}

	private java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	@Override
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
