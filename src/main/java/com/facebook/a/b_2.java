package com.facebook.a;

import com.facebook.AccessToken;
import com.facebook.B;
import com.facebook.internal.la;

import java.io.Serializable;

/**
 * Pairs a token string with an app id. Null-tolerant equals and hashCode let it serve as a HashMap
 * key.
 */
class b_2 implements Serializable {
    private static final long serialVersionUID = 1;
    private final String a;
    private final String b;

    static class a_2 implements Serializable {
        /**
         * Serialized form used through writeReplace. readResolve rebuilds the object through the
         * public constructor, so the token check runs again.
         */
        private static final long serialVersionUID = -2488473066578201069L;
        private final String a;
        private final String b;

        private a_2(String accessTokenString, String appId) {
            this.a = accessTokenString;
            this.b = appId;
        }

        private Object readResolve() {
            return new b_2(this.a, this.b);
        }
    }

    public b_2(AccessToken accessToken) {
        this(accessToken.j(), B.e());
    }

    public b_2(String accessToken, String appId) {
        // When la.b is true for the token, a is stored as null.
        this.a = la.b(accessToken) ? null : accessToken;
        this.b = appId;
    }

    private Object writeReplace() {
        return new a_2(this.a, this.b);
    }

    public String a() {
        return this.a;
    }

    public String b() {
        return this.b;
    }

    public boolean equals(Object o) {
        boolean z = false;
        if (!(o instanceof b_2)) {
            return false;
        }
        b_2 p = (b_2) o;
        if (la.a((Object) p.a, (Object) this.a) && la.a((Object) p.b, (Object) this.b)) {
            z = true;
        }
        return z;
    }

    public int hashCode() {
        int i = 0;
        int hashCode = this.a == null ? 0 : this.a.hashCode();
        if (this.b != null) {
            i = this.b.hashCode();
        }
        // A null field contributes 0 to the hash.
        return hashCode ^ i;
    }
}
