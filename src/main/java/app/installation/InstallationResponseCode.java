package app.installation;

/** Status of an installation request. */
public enum InstallationResponseCode { OK, BAD_CONFIG }
