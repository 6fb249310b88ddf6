package com.bradanor.mobilemet.fragments;

/**
 * The tablet's map page: the same page as the phone's.
 */
public class MapViewFragment_Tablet extends MapViewFragment
{
}
