package app.installation;

/** Status of a token request. */
public enum TokenResponseCode { OK, BAD_CONFIG, AUTH_ERROR }
