/* Stand-in for the Facebook SDK's LoginClient, for its Request: what a login asks for. */
package com.facebook.login;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * In this stub LoginClient has no members and only holds Request, whereas the SDK's LoginClient is
 * itself Parcelable and runs the login handlers for a request.
 */
public class LoginClient {
    public static class Request implements Parcelable {
        /** Login behavior, default audience and target app, as 1-based enum ints. */
        public int b = 1;
        public int d = 3;
        public int o = 1;
        public Set<String> c;
        public String h_2;
        public boolean i;
        public String m;
        public boolean n;
        public boolean p;
        public boolean q;
        public final String applicationId;
        public final String nonce;
        public final String codeVerifier;
        public final String codeChallenge;
        public final int codeChallengeMethod;
        public final String authType;
        public final String authNonce;

        public Request(Set<String> permissions, String applicationId, String authId, String nonce, String codeVerifier,
                       String codeChallenge, int codeChallengeMethod, String authType, String authNonce) {
            this.c = permissions;
            this.applicationId = applicationId;
            this.h_2 = authId;
            this.nonce = nonce;
            this.codeVerifier = codeVerifier;
            this.codeChallenge = codeChallenge;
            this.codeChallengeMethod = codeChallengeMethod;
            this.authType = authType;
            this.authNonce = authNonce;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeStringList(new ArrayList<>(c));
            dest.writeString(applicationId);
            dest.writeString(h_2);
            dest.writeString(nonce);
            dest.writeString(codeVerifier);
            dest.writeString(codeChallenge);
            dest.writeInt(codeChallengeMethod);
            dest.writeString(authType);
            dest.writeString(authNonce);
            dest.writeIntArray(new int[] {b, d, o, i ? 1 : 0, n ? 1 : 0, p ? 1 : 0, q ? 1 : 0});
            dest.writeString(m);
        }

        public static final Creator<Request> CREATOR = new Creator<Request>() {
            @Override
            public Request createFromParcel(Parcel in) {
                ArrayList<String> permissions = in.createStringArrayList();
                Request request = new Request(new HashSet<>(permissions), in.readString(), in.readString(), in.readString(),
                        in.readString(), in.readString(), in.readInt(), in.readString(), in.readString());
                int[] values = in.createIntArray();
                request.b = values[0];
                request.d = values[1];
                request.o = values[2];
                request.i = values[3] != 0;
                request.n = values[4] != 0;
                request.p = values[5] != 0;
                request.q = values[6] != 0;
                request.m = in.readString();
                return request;
            }

            @Override
            public Request[] newArray(int size) {
                return new Request[size];
            }
        };
    }
}
