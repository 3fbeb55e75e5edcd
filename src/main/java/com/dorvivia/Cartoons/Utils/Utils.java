package com.dorvivia.Cartoons.Utils;

import com.dorvivia.Cartoons.XModel;

import java.util.ArrayList;

/**
 * BASE_IP and fb_resolver are read from the JVM system properties "cartoons.base_ip" and
 * "cartoons.fb_resolver" when this class loads, so a run can point them at another server.
 */
public class Utils {


    /**
     * Every endpoint appends a bare file name, so the trailing slash must stay: "benten.php"
     * becomes ".../apis2/benten.php".
     */
    private static final String BASE_IP = System.getProperty("cartoons.base_ip", "https://media-host.example/apis2/");

    /**
     * The Facebook link resolver that each adapter's letGo posts a watch URL to.
     */
    public static final String fb_resolver = System.getProperty("cartoons.fb_resolver", "https://fbdown.net/download.php");


    /**
     * Each title has a plain endpoint and a "_1" endpoint. Some field names drop the underscore
     * (benTen1), but the path always keeps "_1".
     */
    public static final String benTen = BASE_IP+"benten.php";
    public static final String benTen1 = BASE_IP+"benten_1.php";

    public static final String doraemon = BASE_IP+"doraemon.php";
    public static final String doraemon_1 = BASE_IP+"doraemon_1.php";

    public static final String jan_cartoon = BASE_IP+"jan_cartoon.php";
    public static final String jan_cartoon1 = BASE_IP+"jan_cartoon_1.php";

    public static final String looney = BASE_IP+"looney.php";
    public static final String looney_1 = BASE_IP+"looney_1.php";

    public static final String motu_patlu = BASE_IP+"motu_patlu.php";
    public static final String motu_patlu1 = BASE_IP+"motu_patlu_1.php";

    public static final String mrbean = BASE_IP+"mrbean.php";
    public static final String mrbean_1 = BASE_IP+"mrbean_1.php";

    public static final String oggy = BASE_IP+"oggy.php";
    public static final String oggy_1 = BASE_IP+"oggy_1.php";

    public static final String paw = BASE_IP+"paw.php";
    public static final String paw_1 = BASE_IP+"paw_1.php";

    public static final String pink_panther = BASE_IP+"pink_panther.php";
    public static final String pink_panther1 = BASE_IP+"pink_panther_1.php";

    public static final String pokemon = BASE_IP+"pokemon.php";
    public static final String pokemon_1 = BASE_IP+"pokemon_1.php";

    public static final String rudra = BASE_IP+"rudra.php";
    public static final String rudra_1 = BASE_IP+"rudra_1.php";

    public static final String scooby = BASE_IP+"scooby.php";
    public static final String scooby_1 = BASE_IP+"scooby_1.php";

    public static final String shiva = BASE_IP+"shiva.php";
    public static final String shiva_1 = BASE_IP+"shiva_1.php";

    public static final String spiderman = BASE_IP+"spiderman.php";
    public static final String spiderman_1 = BASE_IP+"spiderman_1.php";

    public static final String tom_jerry = BASE_IP+"tom_jerry.php";
    public static final String tom_jerry_1 = BASE_IP+"tom_jerry_1.php";

    /**
     * Adds a model for the link only when there is one, so a missing quality is not offered.
     */
    public static void putModel(String url, String quality, ArrayList<XModel> list) {
        if (url != null) {
            list.add(new XModel(url, quality));
        }
    }











}
