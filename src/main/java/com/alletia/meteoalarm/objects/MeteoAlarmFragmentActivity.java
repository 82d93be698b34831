package com.alletia.meteoalarm.objects;

/**
 * Base of the screens that hold fragments. Every screen base is a FragmentActivity, so this one
 * shares MeteoAlarmActivity's set-up.
 */
public class MeteoAlarmFragmentActivity extends MeteoAlarmActivity
{
}
