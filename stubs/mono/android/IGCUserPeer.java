/*
 * Stand-in for the Mono (Xamarin.Android) runtime's mono.android.IGCUserPeer, which every Java peer
 * of a managed (.NET) object implements so that the runtime's garbage collector bridge can keep
 * what the managed side holds reachable from Java.
 */
package mono.android;

public interface IGCUserPeer {

    void monodroidAddReference(Object obj);

    void monodroidClearReferences();
}
