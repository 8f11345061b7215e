/*
 * Immutable token value made of the token string, its expiration timestamp and a response code,
 * with field-by-field equals and hashCode in the same style as InstallationResponse.
 */
package app.installation;

public final class TokenResult {

  public final String token;
  public final long tokenExpirationTimestamp;
  public final TokenResponseCode responseCode;

  public TokenResult(String token, long tokenExpirationTimestamp, TokenResponseCode responseCode) {
      this.token = token;
      this.tokenExpirationTimestamp = tokenExpirationTimestamp;
      this.responseCode = responseCode;
  }

  @Override
  public boolean equals(Object o) {
      if (o == this) {
          return true;
      }
      if (o instanceof TokenResult) {
          TokenResult that = (TokenResult) o;
          return ((this.token == null) ? (that.token == null) : this.token.equals(that.token))
                  && (this.tokenExpirationTimestamp == that.tokenExpirationTimestamp)
                  && ((this.responseCode == null) ? (that.responseCode == null) : this.responseCode.equals(that.responseCode));
      }
      return false;
  }

  @Override
  public int hashCode() {
      int h = 1;
      h *= 1000003;
      h ^= (token == null) ? 0 : token.hashCode();
      h *= 1000003;
      // The long timestamp is folded into an int by XORing its high and low 32 bits. For example,
      // 1L << 32 gives (1 << 32) | 1, which becomes 1 after the int cast.
      h ^= (int) ((tokenExpirationTimestamp >>> 32) ^ tokenExpirationTimestamp);
      h *= 1000003;
      h ^= (responseCode == null) ? 0 : responseCode.hashCode();
      return h;
  }

  @Override
  public String toString() {
      return "TokenResult{"
              + "token=" + token + ", "
              + "tokenExpirationTimestamp=" + tokenExpirationTimestamp + ", "
              + "responseCode=" + responseCode
              + "}";
  }

  /**
   * Returns a kind 0 MultiHandler with the expiration preset to 0L. The caller sets payload and
   * target, and MultiHandler.build then produces the TokenResult.
   */
  public static MultiHandler builder(){
    MultiHandler builder = new MultiHandler(0);
    builder.owner = 0L;
    return builder;
  }

  
}
