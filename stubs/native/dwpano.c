/* Stand-in for libdwpano.so (loaded by OptionsActivity): an empty library; the panorama natives it held are served by the NativeCodec stand-in in Java. */
