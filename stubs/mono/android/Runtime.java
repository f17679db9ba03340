/*
 * Stand-in for the Mono (Xamarin.Android) runtime's mono.android.Runtime, whose register binds each
 * native n_ method of a Java peer to the managed (.NET) type that implements it. Here each n_ method
 * of the __md_methods table is bound through JNI RegisterNatives (stubs/native/mono_runtime_stub.c)
 * to one dispatcher. It calls the handler the host registered with handle() for that .NET type and
 * method with the call's arguments and returns its answer. With no handler it does what a managed
 * override that only calls base does: the Java super method, or nothing and a default answer (null,
 * false, 0) where Java has none to call (an interface or abstract method).
 */
package mono.android;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Runtime {

    /** The managed side of one method: answers a call (null for a void method). */
    public interface Handler {
        Object call(Call call) throws Throwable;
    }

    /** One call of a peer's method: the peer, the call's arguments and its Java base method. */
    public static final class Call {
        public final Object self;
        public final Object[] args;
        private final Method method;

        Call(Object self, Object[] args, Method method) {
            this.self = self;
            this.args = args;
            this.method = method;
        }

        /** What base.Method(args) does in managed code: the Java super method, if there is one. */
        public Object base() throws Throwable {
            return method.base == null ? null : method.base.bindTo(self).invokeWithArguments(args);
        }
    }

    private static final class Method {
        final String type;
        final String name;
        final Class<?> returnType;
        final MethodHandle base;

        Method(String type, String name, Class<?> returnType, MethodHandle base) {
            this.type = type;
            this.name = name;
            this.returnType = returnType;
            this.base = base;
        }
    }

    private static final List<Method> methods = new CopyOnWriteArrayList<>();
    private static final Map<String, Handler> handlers = new ConcurrentHashMap<>();

    static {
        System.loadLibrary("monodroid");
    }

    /**
     * The host's part: sets the handler of a .NET type's method, named as the type is in its peer's
     * register call and the method as in Java ("onCreate"); null removes it.
     */
    public static void handle(String typeName, String method, Handler handler) {
        if (handler == null) {
            handlers.remove(typeName + ":" + method);
        } else {
            handlers.put(typeName + ":" + method, handler);
        }
    }

    /** Binds each "n_name:signature:..." line of methods to the dispatcher. */
    public static synchronized void register(String typeName, Class<?> cls, String methods) {
        for (String line : methods.split("\n")) {
            if (line.isEmpty()) {
                continue;
            }
            String[] entry = line.split(":");
            String name = entry[0].substring(2);
            MethodType type = MethodType.fromMethodDescriptorString(entry[1], cls.getClassLoader());
            MethodHandle base = null;
            try {
                MethodHandles.Lookup lookup = MethodHandles.privateLookupIn(cls, MethodHandles.lookup());
                MethodHandle superMethod = lookup.findSpecial(cls.getSuperclass(), name, type, cls);
                if (!Modifier.isAbstract(lookup.revealDirect(superMethod).reflectAs(java.lang.reflect.Method.class, lookup).getModifiers())) {
                    base = superMethod;
                }
            } catch (ReflectiveOperationException e) {
                // No Java super method: an interface method.
            }
            Runtime.methods.add(new Method(typeName, name, type.returnType(), base));
            bind(cls, entry[0], entry[1], Runtime.methods.size() - 1);
        }
    }

    /** Called by every bound n_ method with its boxed arguments; answers boxed. */
    static Object dispatch(int id, Object self, Object[] args) throws Throwable {
        Method method = methods.get(id);
        Handler handler = handlers.get(method.type + ":" + method.name);
        Call call = new Call(self, args, method);
        Object answer = handler != null ? handler.call(call) : call.base();
        return answer != null ? answer : MethodHandles.zero(method.returnType).invoke();
    }

    private static native void bind(Class<?> cls, String name, String signature, int id);
}
