/*
 * Stand-in for the Mono (Xamarin.Android) runtime's mono.android.TypeManager, whose Activate builds
 * the managed (.NET) peer of a Java peer from the constructor's arguments. Here Activate ties the
 * Java instance to its managed type and keeps those arguments for the host's handlers (Runtime).
 */
package mono.android;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public final class TypeManager {

    /** The managed side of a Java peer: its .NET type and the arguments it was built with. */
    public static final class Peer {
        public final String type;
        public final Object[] args;

        Peer(String type, Object[] args) {
            this.type = type;
            this.args = args;
        }
    }

    private static final Map<Object, Peer> peers = Collections.synchronizedMap(new WeakHashMap<>());

    public static void Activate(String typeName, String signature, Object instance, Object[] args) {
        peers.put(instance, new Peer(typeName, args));
    }

    /** The managed side of an activated Java peer, or null. */
    public static Peer peerOf(Object instance) {
        return peers.get(instance);
    }
}
