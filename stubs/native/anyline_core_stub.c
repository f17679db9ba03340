/*
 * Stand-in for the SDK's two native libraries, libanylineCore.so and libopencv_java3_al.so, which
 * AnylineSdk loads before anything else. The core's behaviour lives in the Java stand-ins under
 * stubs/io/anyline2/core; the build compiles this file into both libraries so that they load.
 */
const char anyline_core_stub_name[] = "anyline core stand-in";
