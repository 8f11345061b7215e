/*
 * Immutable value holding the result of an installation call: a uri, the fid, a refresh token, the
 * auth token as a TokenResult and a response code. The equals and hashCode methods both use every
 * field and accept null in each field, so two instances with the same values are interchangeable
 * as map keys or set members.
 */
package app.installation;

public final class InstallationResponse {
    public final String uri;
    public final String fid;
    public final String refreshToken;
    public final TokenResult authToken;
    public final InstallationResponseCode responseCode;

    public InstallationResponse(
            String uri,
            String fid,
            String refreshToken,
            TokenResult authToken,
            InstallationResponseCode responseCode
    ) {
        this.uri = uri;
        this.fid = fid;
        this.refreshToken = refreshToken;
        this.authToken = authToken;
        this.responseCode = responseCode;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof InstallationResponse) {
            InstallationResponse that = (InstallationResponse) o;
            // Fields are compared in declaration order and the first mismatch ends the check. Two
            // nulls count as equal. authToken is compared by value through TokenResult.equals.
            return ((this.uri == null) ? (that.uri == null) : this.uri.equals(that.uri))
                    && ((this.fid == null) ? (that.fid == null) : this.fid.equals(that.fid))
                    && ((this.refreshToken == null) ? (that.refreshToken == null)
                    : this.refreshToken.equals(that.refreshToken))
                    && ((this.authToken == null) ? (that.authToken == null)
                    : this.authToken.equals(that.authToken))
                    && ((this.responseCode == null) ? (that.responseCode == null)
                    : this.responseCode.equals(that.responseCode));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Each step multiplies by 1000003 and XORs in the next field's hash, with null counting as
        // 0. With all five fields null, the result is 1000003 to the fifth power after int
        // overflow.
        int h = 1;
        h *= 1000003;
        h ^= (uri == null) ? 0 : uri.hashCode();
        h *= 1000003;
        h ^= (fid == null) ? 0 : fid.hashCode();
        h *= 1000003;
        h ^= (refreshToken == null) ? 0 : refreshToken.hashCode();
        h *= 1000003;
        h ^= (authToken == null) ? 0 : authToken.hashCode();
        h *= 1000003;
        h ^= (responseCode == null) ? 0 : responseCode.hashCode();
        return h;
    }

    @Override
    public String toString() {
        return "InstallationResponse{"
                + "uri=" + uri + ", "
                + "fid=" + fid + ", "
                + "refreshToken=" + refreshToken + ", "
                + "authToken=" + authToken + ", "
                + "responseCode=" + responseCode
                + "}";
    }
}
