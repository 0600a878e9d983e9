/*
 * Produces a complete HTML page as one string that draws a Google map centred on the current
 * position and marks hospitals within 10 km of it. Hospitals are written as three parallel
 * JavaScript arrays that share one index: myLatLng111 holds [lat, lng] pairs for the distance
 * check, myLatLng holds {lat, lng} objects for marker positions, and hsp_name holds the marker
 * titles. Tapping a marker puts its title in the #demo element and opens an info window. That
 * window's button calls app.makeToast, so the page's host must expose an object named app.
 */
package com.tallelix.prudent_plus.utils;

import android.util.Log;

import com.tallelix.prudent_plus.model.HospitalInfo2;

import java.util.List;

public class MapHtmlBuilder{
/**
 * Counts every list entry, including those left off the map because they lack coordinates.
 */
int markerCount=0;
	public String buildMapHtml(List<HospitalInfo2> hospitalInfoList, double currentLat, double currentLong, int width, int height){

		markerCount = hospitalInfoList.size();
		Log.d("current lattitude","is" +currentLat);
		String myLatlng111 = "var myLatLng111 =[";
		String myLatLng = "var myLatLng =[";
		// A one-element array that serves both as the map centre and as the position of the "C"
		// marker.
		String myLatLng1 = "var myLatLng1 = [{lat: " + currentLat + ", lng:" + currentLong + "}];"; //Current Location of the Place
		String hsp_name = "var hsp_name= [";

		for(int i=0;i<hospitalInfoList.size();i++){
			Log.d("lattitude  ","is" +hospitalInfoList.get(i).getLatitude() +"& longitude is " +hospitalInfoList.get(i).getLongitude());
			// Entries whose latitude string is one character or shorter, such as "" or "0", are
			// left out of all three arrays together, which keeps their indexes aligned.
			if(hospitalInfoList.get(i).getLatitude().length()>1){
				// Closing brackets and semicolons are written with the last list entry, or after the loop if it is skipped.
				if(i<hospitalInfoList.size()-1) {
					myLatlng111+="["+jsNumber(hospitalInfoList.get(i).getLatitude())+","+jsNumber(hospitalInfoList.get(i).getLongitude())+"],";
					myLatLng+="{lat:"+jsNumber(hospitalInfoList.get(i).getLatitude())+", lng:"+jsNumber(hospitalInfoList.get(i).getLongitude())+"},";
					hsp_name+="\"" +escapeJs(hospitalInfoList.get(i).hospitalName +" " + hospitalInfoList.get(i).address + " "+ hospitalInfoList.get(i).city + " "+ hospitalInfoList.get(i).phone) +"\",";
				}
				else {
					myLatlng111+="["+jsNumber(hospitalInfoList.get(i).getLatitude())+","+jsNumber(hospitalInfoList.get(i).getLongitude())+"]];";
					myLatLng+="{lat:"+jsNumber(hospitalInfoList.get(i).getLatitude())+", lng:"+jsNumber(hospitalInfoList.get(i).getLongitude())+"}];";
					hsp_name+="\"" +escapeJs(hospitalInfoList.get(i).hospitalName + " " + hospitalInfoList.get(i).address + " "+ hospitalInfoList.get(i).city + " "+ hospitalInfoList.get(i).phone) + "\"];";
				}
			}
		}

		// Testing one array is enough because all three are closed together. For example, three
		// hospitals where the last has latitude "" leave "var myLatLng =[{..},{..}," and this adds
		// "];", and JavaScript accepts the trailing comma. An empty list gives "var myLatLng
		// =[];".
		if(!myLatLng.endsWith("];")){
			myLatlng111+="];";
			myLatLng+="];";
			hsp_name+="];";
		}
		Log.d("hsp_name","is" +hsp_name);
		// The page script measures each hospital's distance with the spherical law of cosines,
		// giving an angle in degrees. Multiplying by 60 gives nautical miles, by 1.1515 statute
		// miles, and by 1.609344 kilometres. Only hospitals with dist <= 10 get a marker, and the
		// current coordinates are written into the script as numbers.
		return ""
				+ "<!DOCTYPE html>"
				+ "\t<html>"
				+ "\t  <head>"
				+ "\t    <style>"
				+ "\t      #map {"
				+ "\t        width: " + width + "px;"
				+ "\t        height:"+ height +"px;"
				+ "\t      }"
				+ "\t    </style>"
				+ "\t  </head>"
				+ "\t  <body>"
				+ "\t    <div id=\"map\"></div>"
				+ "\t    <script>function showToast(a,b){"
				+ "  app.makeToast(document.getElementById(\"demo\").textContent,document.getElementById(\"demo1\").textContent);"
				+ " }"
				+ "\t      function initMap() {"
				+
				myLatlng111+
				myLatLng+
				myLatLng1+
				" "
				+hsp_name+
				"\t        var mapDiv = document.getElementById('map');"
				+ "\t        var map1 = new google.maps.Map(mapDiv, {"
				+ "\t          center: myLatLng1[0] ,"
				+ "\t          zoom: 12,"
				+ "\t         });"
				+"\tvar infowindow = new google.maps.InfoWindow();"
				+ "\t \t"
				+"for (var key in myLatLng ) {"
				+"\tvar p="+"myLatLng111[key];"
				+ "\tvar radlat1 = Math.PI *"+currentLat+"/180 ;"
				+"   \t\tvar radlat2 = Math.PI * p[0]/180;"
				+"\tvar theta = "+ currentLong + "- p[1];"
				+"\t\tvar radtheta = Math.PI * theta/180;"
				+"\t\tvar dist = Math.sin(radlat1) * Math.sin(radlat2) + Math.cos(radlat1) * Math.cos(radlat2) * Math.cos(radtheta);"
				+"\t\tdist = Math.acos(dist);"
				+"\t\tdist = dist * 180/Math.PI;"
				+"\t\tdist = dist * 60 * 1.1515;"
				+"\tdist = dist * 1.609344;"
				+"\tif(dist<=10)"
				+"\t{"
				+"\t\t\t\t\t\tvar marker = new google.maps.Marker({"
				+"\t\tposition: myLatLng[key],"
				+ "\t   \t\tmap: map1,"
				+ "\t    \t\ttitle: hsp_name[key],"
				+ "\t    \t\tlabel:\"H\" "
				+"\t \t});"
				+"\t\t\tgoogle.maps.event.addListener(marker, 'click', function() {"
				+" document.getElementById(\"demo\").textContent=this.title;"
				+" var content=document.createElement('div');"
				+" var titleText=document.createElement('p');"
				+" titleText.textContent=this.title;"
				+" content.appendChild(titleText);"
				+" var detailsButton=document.createElement('button');"
				+" detailsButton.textContent='View Details';"
				+" detailsButton.onclick=function(){showToast(\"\",\"0\");};"
				+" content.appendChild(detailsButton);"
				+" infowindow.setContent(content);"
				+"infowindow.setOptions({maxWidth:200});"
				+" infowindow.open(map1, this);"
				+"\t});"
				+"\t}"
				+"\t} var marker1 = new google.maps.Marker({"
				+"\t\tposition: myLatLng1[0],"
				+ "\t   \t\tmap: map1,"
				+ "\t    \t\ttitle:\"Current Location\","
				+ "\t    \t\tlabel:\"C\" "
				+"\t \t});"
				+"\t      }"
				+ "\t    </script>"
				+
				"\t    <script src=\"https://maps.googleapis.com/maps/api/js?key=YOUR_GOOGLE_MAPS_API_KEY&callback=initMap\"" +
						"async defer></script>"
				+	"<p id=\"demo\">" +"<p>" +"<p id=\"demo1\">" +"<p>"
				+ "</body>"
				+ "</html>";

	}

	// Makes text safe to place inside a double-quoted JavaScript string within a script element.
	private static String escapeJs(String text) {
		// Backslashes are doubled first, so the backslashes added by the later replacements are
		// not doubled again. "</" becomes "<\/" so that a value containing "</script>" cannot end
		// the script element.
		return text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\r", "\\r").replace("\n", "\\n").replace("</", "<\\/");
	}

	// Formats a coordinate as a JavaScript number literal.
	private static String jsNumber(String value) {
		try {
			// Reparsing yields Java's own number text, so " 12.50 " becomes "12.5". Text that does
			// not parse becomes NaN, which still leaves valid script.
			return String.valueOf(Double.parseDouble(value.trim()));
		} catch (NumberFormatException e) {
			return "NaN";
		}
	}
}
