/*
 * Holds a fixed array of application names; main does nothing.
 */
package com.rallavex;

public class CompareAir {

    public static final String[] apps = new String[]{"dws", "cip", "das", "asp", "bde", "afp", "arctic", "jobserver", "amg", "tse"};

    public static void main(String[] args) {
    }
}
