package com.zalnovia.pennote;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    public static final class permission {
        /**
         * Must match the permission name declared in the manifest.
         */
        public static final String WRITE_NOTES = "com.zalnovia.pennote.provider.permission.WRITE_NOTES";
    }
}
