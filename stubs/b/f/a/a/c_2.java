// Stand-in for the maker's RTMP publisher library: its RTMP event handler, shipped obfuscated as b.f.a.a.c_2 (listener a_2: bitrate/fps, connection states, errors).
package b.f.a.a;

import java.io.IOException;
import java.net.SocketException;

public class c_2 {
    public interface a_2 {
        void a(double bitrate);

        void b(double rate);

        void c(double rate);

        void a();

        void b();

        void c();

        void d();

        void a(String msg);

        void b(String msg);

        void a(IOException e);

        void a(IllegalArgumentException e);

        void a(SocketException e);

        void a(IllegalStateException e);
    }

    final a_2 listener;

    public c_2(a_2 listener) {
        this.listener = listener;
    }
}
