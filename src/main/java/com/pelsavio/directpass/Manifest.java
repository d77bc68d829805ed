package com.pelsavio.directpass;

public final class Manifest {
  public static final class permission {
    /**
     * Full permission name; Android matches permissions by this exact string.
     */
    public static final String ACCESS_DATA_SSO = "com.pelsavio.provider.sso.ACCESS_DATA_SSO";
  }
}
