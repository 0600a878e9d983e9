package com.tallelix.prudent_plus.utils;

import com.tallelix.prudent_plus.model.HospitalInfo2;

import java.util.List;

/**
 * Builds a self-contained HTML page with a map that marks the current position and the nearby
 * hospitals outside the network (found through Google Places), in the style of MapHtmlBuilder.
 */
public class NonNetworkMapBuilder {

    public String buildMapHtml(List<HospitalInfo2> hospitalInfoList, double currentLat, double currentLong, int width, int height) {

        // One entry per hospital in each array, so the same index names one hospital in both.
        StringBuilder positions = new StringBuilder("var myLatLng =[");
        StringBuilder names = new StringBuilder("var hsp_name= [");
        for (int i = 0; i < hospitalInfoList.size(); i++) {
            HospitalInfo2 hospital = hospitalInfoList.get(i);
            if (i > 0) {
                positions.append(",");
                names.append(",");
            }
            positions.append("{lat:").append(jsNumber(hospital.getLatitude()))
                    .append(", lng:").append(jsNumber(hospital.getLongitude())).append("}");
            names.append("\"").append(escapeJs(hospital.hospitalName + " " + hospital.address)).append("\"");
        }
        positions.append("];");
        names.append("];");
        // Java writes a double with a dot decimal in every locale, so the literal stays valid.
        String currentPosition = "var myLatLng1 = [{lat: " + currentLat + ", lng:" + currentLong + "}];";

        // The places are already those within the search radius, so each one gets a marker.
        // showToast calls the JavaScript interface registered as app with the text of #demo,
        // which a marker click fills with the marker's title.
        return ""
                + "<!DOCTYPE html>"
                + "\t<html>"
                + "\t  <head>"
                + "\t    <style>"
                + "\t      #map {"
                + "\t        width: " + width + "px;"
                + "\t        height:" + height + "px;"
                + "\t      }"
                + "\t    </style>"
                + "\t  </head>"
                + "\t  <body>"
                + "\t    <div id=\"map\"></div>"
                + "\t    <script>function showToast(a,b){"
                + "  app.makeToast(document.getElementById(\"demo\").textContent,document.getElementById(\"demo1\").textContent);"
                + " }"
                + "\t      function initMap() {"
                + positions
                + currentPosition
                + " "
                + names
                + "\t        var mapDiv = document.getElementById('map');"
                + "\t        var map1 = new google.maps.Map(mapDiv, {"
                + "\t          center: myLatLng1[0] ,"
                + "\t          zoom: 12,"
                + "\t         });"
                + "\tvar infowindow = new google.maps.InfoWindow();"
                + "for (var key = 0; key < myLatLng.length; key++) {"
                + "\t\tvar marker = new google.maps.Marker({"
                + "\t\tposition: myLatLng[key],"
                + "\t\tmap: map1,"
                + "\t\ttitle: hsp_name[key],"
                + "\t\tlabel:\"H\" "
                + "\t});"
                + "\t\tgoogle.maps.event.addListener(marker, 'click', function() {"
                + " document.getElementById(\"demo\").textContent=this.title;"
                + " var content=document.createElement('div');"
                + " var titleText=document.createElement('p');"
                + " titleText.textContent=this.title;"
                + " content.appendChild(titleText);"
                + " var detailsButton=document.createElement('button');"
                + " detailsButton.textContent='View Details';"
                + " detailsButton.onclick=function(){showToast(\"\",\"0\");};"
                + " content.appendChild(detailsButton);"
                + " infowindow.setContent(content);"
                + " infowindow.setOptions({maxWidth:200});"
                + " infowindow.open(map1, this);"
                + "\t});"
                + "\t} var marker1 = new google.maps.Marker({"
                + "\t\tposition: myLatLng1[0],"
                + "\t\tmap: map1,"
                + "\t\ttitle:\"Current Location\","
                + "\t\tlabel:\"C\" "
                + "\t});"
                + "\t      }"
                + "\t    </script>"
                + "\t    <script src=\"https://maps.googleapis.com/maps/api/js?key=YOUR_GOOGLE_MAPS_API_KEY&callback=initMap\""
                + " async defer></script>"
                + "<p id=\"demo\"></p>" + "<p id=\"demo1\"></p>"
                + "</body>"
                + "</html>";
    }

    // Makes text safe to place inside a double-quoted JavaScript string within a script element.
    private static String escapeJs(String text) {
        // Backslashes first, so the backslashes added by the later replacements are not doubled.
        return text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\r", "\\r").replace("\n", "\\n").replace("</", "<\\/");
    }

    // Formats a coordinate as a JavaScript number literal: " 12.97 " gives "12.97", "abc" "NaN".
    private static String jsNumber(String value) {
        try {
            return String.valueOf(Double.parseDouble(value.trim()));
        } catch (NumberFormatException e) {
            return "NaN";
        }
    }
}
