// Stand-in for the Baidu Map SDK search (com.baidu.mapapi.search.geocode.GeoCodeResult), written from this app's
// calls: the answer to an address lookup, which the app never asks for.
package com.baidu.mapapi.search.geocode;

public class GeoCodeResult {
}
