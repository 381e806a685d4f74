/*
 * Holds the base login API address as a mutable static field.
 */
package com.dalnonia.team.app;

public class AppConfig {

    // Login servers
    public static String URL_LOGIN = "https://api-server.example/api/";

}
