package com.dalnonia.team.service;

/**
 * Holds the stop flag that MainActivity clears whenever it finds the tracking service stopped.
 */
public class GoogleService {
    public static boolean GUserSTop = false;
}
