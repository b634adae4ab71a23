/*
 * Static helpers for "yyyy-MM-dd HH:mm" timestamps, the device's last known location and file name
 * extensions. formatSimpleTime drops the year. formatDateTime turns a timestamp into a label for
 * today, yesterday or an older day. getLocation queries LocationManager with fixed criteria, and
 * getExtensionName returns the text after the last dot. Both time formatters return an empty
 * string when the text fails to parse.
 */
package com.evderia.helper;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;

import com.evderia.main.MainActivity;
import com.evderia.main.MainFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class HelperCommon 
{
	
	/**
	 * Returns the timestamp as MM-dd HH:mm, dropping the year; parse reads only from the start, so
	 * anything after the minutes in the input is ignored.
	 */
	public static String formatSimpleTime(String src_time)
	{
		String res = "";
		
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		
		Date date = null;
		try {
			date = formatter.parse(src_time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if (date != null) {
			SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
			res = sdf.format(date);
		}
		
		return res;
	}
	
	/**
	 * Compares the parsed time with midnight today and midnight yesterday. From today's midnight
	 * on, a time up to 900 seconds before now gets the first label, and any other time gets one of
	 * six labels by hour band. From yesterday's midnight until today's it gets the yesterday
	 * label, and earlier times get only month and day. Any exception, including a missing time
	 * part, yields an empty string.
	 */
	public static String formatDateTime(String src_time)
	{
		String res = "";
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		try
		{
			if (src_time != null && !src_time.isEmpty())
			{
				Date date = formatter.parse(src_time);
				Calendar current = Calendar.getInstance();
				 
				Calendar thisCal = Calendar.getInstance();
				thisCal.setTime(date);
				
				Calendar today = Calendar.getInstance();
				today.set(Calendar.HOUR_OF_DAY, 0);
				today.set(Calendar.MINUTE, 0);
				today.set(Calendar.SECOND, 0);
				today.set(Calendar.MILLISECOND, 0);

				Calendar yesterday = Calendar.getInstance();
				yesterday.add(Calendar.DAY_OF_YEAR, -1);
				yesterday.set(Calendar.HOUR_OF_DAY, 0);
				yesterday.set(Calendar.MINUTE, 0);
				yesterday.set(Calendar.SECOND, 0);
				yesterday.set(Calendar.MILLISECOND, 0);
				
				// The hour and minute text in the label comes from splitting the input, so it
				// keeps the input's zero padding, while the day bands use the parsed Calendar.
				String[] temp_array = src_time.split(" ");
				String day_part = temp_array[0];
				String time_part = temp_array[1];
				
				String[] day_temp = day_part.split("-");
				String[] time_temp = time_part.split(":");
				
				int hour = Integer.parseInt(time_temp[0]);
				// the time part must also carry valid minutes and seconds
				Integer.parseInt(time_temp[1]);
				Integer.parseInt(time_temp[2]);
				
				if (thisCal.after(today) || thisCal.equals(today))
				{
					long seconds_in_15mins = 15*60;
					long now = current.getTimeInMillis()/1000;
					long that = thisCal.getTimeInMillis()/1000;
					// Example: a time 600 seconds before now gives sec_diff 600, within 0 to 900,
					// so it gets the first label; a later time today gives a negative difference
					// and falls to the hour bands.
					long sec_diff = now - that;
					if(0 <= sec_diff && sec_diff <= seconds_in_15mins)
					{
						res = "刚刚 " + time_temp[0] + ":" + time_temp[1]; 
					}
					else
					{
						if (hour < 6)
							res = "凌晨 " + time_temp[0] + ":" + time_temp[1]; 
						else if (hour < 8)
							res = "早上 " + time_temp[0] + ":" + time_temp[1]; 
						else if (hour < 11)
							res = "上午 " + time_temp[0] + ":" + time_temp[1]; 
						else if (hour < 13)
							res = "中午 " + time_temp[0] + ":" + time_temp[1]; 
						else if (hour < 18)
							res = "下午 " + time_temp[0] + ":" + time_temp[1]; 
						else if (hour < 24)
							res = "晚上 " + time_temp[0] + ":" + time_temp[1]; 
						else
							res = time_temp[0] + ":" + time_temp[1];
					}
				}
				else if (thisCal.before(today)
						&& (thisCal.after(yesterday) || thisCal.equals(yesterday)))
				{
					res = "昨天 " + time_temp[0] + ":" + time_temp[1];
				}
				else
				{
					res = day_temp[1] + "月" + day_temp[2] + "日";
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		return res;
	}
	
	private static LocationManager location_manager = null;

	/**
	 * Returns null when the GPS provider is disabled. Otherwise it tries the best enabled provider
	 * for getCriteria, then GPS, then network. If none has a last fix, it returns a location with
	 * latitude and longitude of -1, which callers must tell apart from a real fix.
	 */
	public static Location getLocation()
	{
		Location location = null;
		location_manager = (LocationManager)MainActivity.getActivity().getSystemService(Context.LOCATION_SERVICE);
		if (!location_manager.isProviderEnabled(LocationManager.GPS_PROVIDER))
			return location;

		String best_provider = location_manager.getBestProvider(getCriteria(), true);

		location = location_manager.getLastKnownLocation(best_provider);
		
		if (null == location) {
			location = location_manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		}
		
		if (null == location) {
			location = location_manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		
		if (null == location)
		{
			location = new Location(best_provider);
			location.setLatitude(-1);
			location.setLongitude(-1);
		}
		else
		{
			MainFragment.GetActivity();
		}
		
		return location;
	}

	private static Criteria getCriteria() {
		Criteria criteria = new Criteria(); 
		//设置定位精确度 Criteria.ACCURACY_COARSE比较粗略，Criteria.ACCURACY_FINE则比较精细 
		criteria.setAccuracy(Criteria.ACCURACY_FINE); 
		//设置是否要求海拔和速度 
		criteria.setAltitudeRequired(false); 
		criteria.setSpeedRequired(false); 
		//设置是否允许运营商收费 
		criteria.setCostAllowed(false); 
		//设置是否需要方位信息 
		criteria.setBearingRequired(false); 
		//设置是否需要海拔信息 
		criteria.setAltitudeRequired(false); 
		//设置对电源的需求 
		criteria.setPowerRequirement(Criteria.POWER_LOW); 
		return criteria;
	}
	
	public static String getExtensionName(String filename) { 
        String ext = "";
        if ((filename != null) && (filename.length() > 0)) { 
            // Examples: photo.jpg gives jpg, a.tar.gz gives gz, and .profile gives profile, since
            // a dot at index 0 counts; a name ending in a dot or with no dot gives an empty
            // string.
            int dot = filename.lastIndexOf('.'); 
            if ((dot >-1) && (dot < (filename.length() - 1))) { 
            	ext = filename.substring(dot + 1);
            } 
        } 
        return ext; 
	}
}
