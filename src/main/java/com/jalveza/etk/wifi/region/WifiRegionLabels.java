/*
 * Turns a two-letter Wi-Fi region code into a readable label taken from the app's string
 * resources. A single static method compares the code, ignoring case, against a fixed chain of
 * known codes. The first match picks the matching string resource, and anything unmatched gets the
 * generic "unknown" string. Nothing is cached or stored between calls, so each call reads fresh
 * from the supplied Context. Callers only need a non-null code and a Context whose resources hold
 * these strings.
 */
package com.jalveza.etk.wifi.region;

import android.content.Context;

import com.jalveza.etk.R;

/**
 * Static-only helper with no fields, so callers call getRegionLabel directly and no instance state
 * is shared between calls. Supporting a new region takes two things: a new branch in the chain,
 * and a matching string resource under the otros_wifi_regiones_ prefix. Otherwise the reference to
 * R.string will not compile.
 */
public class WifiRegionLabels {
    // Maps a Wi-Fi region code (case-insensitive) to its display label, or the "unknown" label if not listed.
    public static String getRegionLabel(String region, Context context) {
        // The fallback is loaded before any comparison, so every unmatched input returns it
        // without a separate else branch. For example, "xx", "usa" or an empty string match no
        // branch and return this value. Because the lookup always runs, a matched code reads
        // resources twice: once here and once in its branch. A null Context fails here with a
        // NullPointerException before any code is compared. The text comes from the Context's
        // resources, so it follows that Context's configured locale.
        String regionLabel = context.getResources().getString(R.string.desconocido);

        // The comparisons run top to bottom and stop at the first match, so later branches are
        // skipped once one succeeds. equalsIgnoreCase makes "US", "Us" and "us" all pick the same
        // label. It does not trim, so " us" or "us " falls through to the unknown label. Each code
        // in the chain is exactly two letters, so any input of another length returns the default.
        // A null region throws a NullPointerException on this first call, because the method is
        // invoked on region itself. Adding a code that already appears higher up would never be
        // reached.
        if (region.equalsIgnoreCase("cu")) {
            // Cuba
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_cu);
        } else if (region.equalsIgnoreCase("us")) {
            // United States
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_us);
        } else if (region.equalsIgnoreCase("jp")) {
            // Japan
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_jp);
        } else if (region.equalsIgnoreCase("eu")) {
            // Europe
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_eu);
        } else if (region.equalsIgnoreCase("ca")) {
            // Canada
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_ca);
        } else if (region.equalsIgnoreCase("gr")) {
            // Greece
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_gr);
        } else if (region.equalsIgnoreCase("nl")) {
            //Netherlands
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_nl);
        } else if (region.equalsIgnoreCase("be")) {
            // Belgium
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_be);
        } else if (region.equalsIgnoreCase("fr")) {
            // France
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_fr);
        } else if (region.equalsIgnoreCase("mc")) {
            // Principality of Monaco
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_mc);
        } else if (region.equalsIgnoreCase("ad")) {
            // Andorra
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_ad);
        } else if (region.equalsIgnoreCase("es")) {
            // Spain
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_es);
        } else if (region.equalsIgnoreCase("hu")) {
            // Hungary
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_hu);
        } else if (region.equalsIgnoreCase("ba")) {
            // Bosnia and Herzegovina
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_ba);
        } else if (region.equalsIgnoreCase("hr")) {
            // Croatia
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_hr);
        } else if (region.equalsIgnoreCase("rs")) {
            // Serbia
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_rs);
        } else if (region.equalsIgnoreCase("it")) {
            // Italy
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_it);
        } else if (region.equalsIgnoreCase("va")) {
            // Vatican, Holy See
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_va);
        } else if (region.equalsIgnoreCase("ro")) {
            // Romania
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_ro);
        } else if (region.equalsIgnoreCase("ch")) {
            // Switzerland
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_ch);
        } else if (region.equalsIgnoreCase("cz")) {
            // Czech Republic
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_cz);
        } else if (region.equalsIgnoreCase("sk")) {
            // Slovakia
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_sk);
        } else if (region.equalsIgnoreCase("at")) {
            // Austria
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_at);
        } else if (region.equalsIgnoreCase("gb")) {
            // United Kingdom
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_gb);
        } else if (region.equalsIgnoreCase("dk")) {
            // Denmark
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_dk);
        } else if (region.equalsIgnoreCase("se")) {
            // Sweden
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_se);
        } else if (region.equalsIgnoreCase("no")) {
            // Norway
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_no);
        } else if (region.equalsIgnoreCase("fi")) {
            // Finland
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_fi);
        } else if (region.equalsIgnoreCase("lt")) {
            // Lithuania
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_lt);
        } else if (region.equalsIgnoreCase("lv")) {
            // Latvia
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_lv);
        } else if (region.equalsIgnoreCase("ee")) {
            // Estonia
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_ee);
        } else if (region.equalsIgnoreCase("ru")) {
            // Russian Federation
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_ru);
        } else if (region.equalsIgnoreCase("ua")) {
            // Ukraine
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_ua);
        } else if (region.equalsIgnoreCase("by")) {
            // Belarus
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_by);
        } else if (region.equalsIgnoreCase("md")) {
            // Moldova
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_md);
        } else if (region.equalsIgnoreCase("pl")) {
            // Poland
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_pl);
        } else if (region.equalsIgnoreCase("de")) {
            // Germany
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_de);
        } else if (region.equalsIgnoreCase("gi")) {
            // Gibraltar
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_gi);
        } else if (region.equalsIgnoreCase("pt")) {
            // Portugal
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_pt);
        } else if (region.equalsIgnoreCase("lu")) {
            // Luxembourg
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_lu);
        } else if (region.equalsIgnoreCase("ie")) {
            // Ireland
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_ie);
        } else if (region.equalsIgnoreCase("is")) {
            // Iceland
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_is);
        } else if (region.equalsIgnoreCase("al")) {
            // Albania
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_al);
        } else if (region.equalsIgnoreCase("mt")) {
            // Malta
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_mt);
        } else if (region.equalsIgnoreCase("cy")) {
            // Cyprus
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_cy);
        } else if (region.equalsIgnoreCase("ge")) {
            // Georgia
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_ge);
        } else if (region.equalsIgnoreCase("am")) {
            // Armenia
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_am);
        } else if (region.equalsIgnoreCase("bg")) {
            // Bulgaria
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_bg);
        } else if (region.equalsIgnoreCase("tr")) {
            // Turkey
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_tr);
        } else if (region.equalsIgnoreCase("fo")) {
            // Faroe Islands
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_fo);
        } else if (region.equalsIgnoreCase("gl")) {
            // Greenland
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_gl);
        } else if (region.equalsIgnoreCase("sm")) {
            // San Marino
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_sm);
        } else if (region.equalsIgnoreCase("sl")) {
            // Like its neighbours, this branch maps the code "sl", in any letter case, to the
            // resource of the same suffix. A maintainer renaming either the code or the resource
            // must change both sides together.
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_sl);
        } else if (region.equalsIgnoreCase("mk")) {
            // Macedonia
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_mk);
        } else if (region.equalsIgnoreCase("li")) {
            // Liechtenstein
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_li);
        } else if (region.equalsIgnoreCase("me")) {
            // Montenegro
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_me);
        } else if (region.equalsIgnoreCase("pm")) {
            // Saint Pierre and Miquelon
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_pm);
        } else if (region.equalsIgnoreCase("pr")) {
            // Puerto Rico
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_pr);
        } else if (region.equalsIgnoreCase("vi")) {
            // U.S. Virgin Islands
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_vi);
        } else if (region.equalsIgnoreCase("mx")) {
            // Mexico
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_mx);
        } else if (region.equalsIgnoreCase("jm")) {
            // Jamaica
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_jm);
        } else if (region.equalsIgnoreCase("gp")) {
            // Guadeloupe
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_gp);
        } else if (region.equalsIgnoreCase("bb")) {
            // Barbados
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_bb);
        } else if (region.equalsIgnoreCase("ag")) {
            // Antigua and Barbuda
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_ag);
        } else if (region.equalsIgnoreCase("ky")) {
            // Cayman Islands
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_ky);
        } else if (region.equalsIgnoreCase("vg")) {
            // British Virgin Islands
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_vg);
        } else if (region.equalsIgnoreCase("bm")) {
            // Bermuda
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_bm);
        } else if (region.equalsIgnoreCase("gd")) {
            // Grenada
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_gd);
        } else if (region.equalsIgnoreCase("kn")) {
            // Saint Kitts and Nevis
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_kn);
        } else if (region.equalsIgnoreCase("lc")) {
            // Saint Lucia
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_lc);
        } else if (region.equalsIgnoreCase("vc")) {
            // Saint Vincent and the Grenadines
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_vc);
        } else if (region.equalsIgnoreCase("aw")) {
            // Aruba
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_aw);
        } else if (region.equalsIgnoreCase("bs")) {
            // Bahamas
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_bs);
        } else if (region.equalsIgnoreCase("ai")) {
            // Anguilla
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_ai);
        } else if (region.equalsIgnoreCase("dm")) {
            // Dominica
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_dm);
        } else if (region.equalsIgnoreCase("do")) {
            // Dominican Republic
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_do);
        } else if (region.equalsIgnoreCase("ht")) {
            // Haiti
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_ht);
        } else if (region.equalsIgnoreCase("tt")) {
            // Trinidad and Tobago
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_tt);
        } else if (region.equalsIgnoreCase("tc")) {
            // Turks and Caicos Islands
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_tc);
        } else if (region.equalsIgnoreCase("az")) {
            // Azerbaijan
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_az);
        } else if (region.equalsIgnoreCase("kz")) {
            // Kazakhstan
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_kz);
        } else if (region.equalsIgnoreCase("bt")) {
            // Bhutan
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_bt);
        } else if (region.equalsIgnoreCase("in")) {
            // India
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_in);
        } else if (region.equalsIgnoreCase("pk")) {
            // Pakistan
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_pk);
        } else if (region.equalsIgnoreCase("af")) {
            // Afghanistan
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_af);
        } else if (region.equalsIgnoreCase("lk")) {
            // Sri Lanka
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_lk);
        } else if (region.equalsIgnoreCase("lb")) {
            // Lebanon
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_lb);
        } else if (region.equalsIgnoreCase("jo")) {
            // Jordan
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_jo);
        } else if (region.equalsIgnoreCase("sy")) {
            // Syria
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_sy);
        } else if (region.equalsIgnoreCase("iq")) {
            // Iraq
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_iq);
        } else if (region.equalsIgnoreCase("kw")) {
            // Kuwait
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_kw);
        } else if (region.equalsIgnoreCase("sa")) {
            // Saudi Arabia
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_sa);
        } else if (region.equalsIgnoreCase("ye")) {
            // Yemen
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_ye);
        } else if (region.equalsIgnoreCase("om")) {
            // Oman
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_om);
        } else if (region.equalsIgnoreCase("ps")) {
            // Palestinian Territory
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_ps);
        } else if (region.equalsIgnoreCase("ae")) {
            // United Arab Emirates
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_ae);
        } else if (region.equalsIgnoreCase("il")) {
            // Israel
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_il);
        } else if (region.equalsIgnoreCase("bh")) {
            // Bahrain
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_bh);
        } else if (region.equalsIgnoreCase("qa")) {
            // Qatar
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_qa);
        } else if (region.equalsIgnoreCase("mn")) {
            // Mongolia
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_mn);
        } else if (region.equalsIgnoreCase("np")) {
            // Nepal
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_np);
        } else if (region.equalsIgnoreCase("ir")) {
            // Iran, Islamic Republic of
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_ir);
        } else if (region.equalsIgnoreCase("uz")) {
            // Uzbekistan
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_uz);
        } else if (region.equalsIgnoreCase("tj")) {
            // Tajikistan
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_tj);
        } else if (region.equalsIgnoreCase("kg")) {
            // Kyrgyzstan
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_kg);
        } else if (region.equalsIgnoreCase("tm")) {
            // Turkmenistan
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_tm);
        } else if (region.equalsIgnoreCase("kr")) {
            // Korea, Republic of
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_kr);
        } else if (region.equalsIgnoreCase("vn")) {
            // Vietnam
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_vn);
        } else if (region.equalsIgnoreCase("hk")) {
            // Hong Kong
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_hk);
        } else if (region.equalsIgnoreCase("mo")) {
            // Macao
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_mo);
        } else if (region.equalsIgnoreCase("kh")) {
            // Cambodia
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_kh);
        } else if (region.equalsIgnoreCase("la")) {
            // Laos
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_la);
        } else if (region.equalsIgnoreCase("cn")) {
            // China
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_cn);
        } else if (region.equalsIgnoreCase("tw")) {
            // Taiwan
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_tw);
        } else if (region.equalsIgnoreCase("kp")) {
            // Korea, Democratic People Republic of the
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_kp);
        } else if (region.equalsIgnoreCase("bd")) {
            // Bangladesh
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_bd);
        } else if (region.equalsIgnoreCase("mv")) {
            // Maldives
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_mv);
        } else if (region.equalsIgnoreCase("my")) {
            // Malaysia
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_my);
        } else if (region.equalsIgnoreCase("au")) {
            // Australia
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_au);
        } else if (region.equalsIgnoreCase("id")) {
            // Indonesia
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_id);
        } else if (region.equalsIgnoreCase("tl")) {
            // Timor
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_tl);
        } else if (region.equalsIgnoreCase("ph")) {
            // Philippines
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_ph);
        } else if (region.equalsIgnoreCase("th")) {
            // Thailand
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_th);
        } else if (region.equalsIgnoreCase("sg")) {
            // Singapore
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_sg);
        } else if (region.equalsIgnoreCase("bn")) {
            // Brunei Darussalam
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_bn);
        } else if (region.equalsIgnoreCase("nz")) {
            // New Zealand
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_nz);
        } else if (region.equalsIgnoreCase("mp")) {
            // Northern Mariana Islands
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_mp);
        } else if (region.equalsIgnoreCase("gu")) {
            // Guam
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_gu);
        } else if (region.equalsIgnoreCase("nr")) {
            // Nauru
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_nr);
        } else if (region.equalsIgnoreCase("pg")) {
            // Papua New Guinea
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_pg);
        } else if (region.equalsIgnoreCase("to")) {
            // Tonga
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_to);
        } else if (region.equalsIgnoreCase("sb")) {
            // Solomon Islands
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_sb);
        } else if (region.equalsIgnoreCase("vu")) {
            // Vanuatu
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_vu);
        } else if (region.equalsIgnoreCase("fj")) {
            // Fiji
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_fj);
        } else if (region.equalsIgnoreCase("wf")) {
            // Wallis and Futuna Islands
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_wf);
        } else if (region.equalsIgnoreCase("as")) {
            // American Samoa
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_as);
        } else if (region.equalsIgnoreCase("ki")) {
            // Kiribati
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_ki);
        } else if (region.equalsIgnoreCase("nc")) {
            // New Caledonia
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_nc);
        } else if (region.equalsIgnoreCase("pf")) {
            // French Polynesia
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_pf);
        } else if (region.equalsIgnoreCase("ck")) {
            // Cook Islands
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_ck);
        } else if (region.equalsIgnoreCase("ws")) {
            // Samoa
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_ws);
        } else if (region.equalsIgnoreCase("fm")) {
            // Micronesia, Federated States of
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_fm);
        } else if (region.equalsIgnoreCase("mh")) {
            // Marshall Islands
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_mh);
        } else if (region.equalsIgnoreCase("pw")) {
            // Palau
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_pw);
        } else if (region.equalsIgnoreCase("eg")) {
            // Egypt
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_eg);
        } else if (region.equalsIgnoreCase("dz")) {
            // Algeria
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_dz);
        } else if (region.equalsIgnoreCase("ma")) {
            // Morocco
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_ma);
        } else if (region.equalsIgnoreCase("tn")) {
            // Tunisia
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_tn);
        } else if (region.equalsIgnoreCase("ly")) {
            // Libyan Arab Jamahiriya
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_ly);
        } else if (region.equalsIgnoreCase("gm")) {
            // Gambia
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_gm);
        } else if (region.equalsIgnoreCase("sn")) {
            // Senegal
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_sn);
        } else if (region.equalsIgnoreCase("mr")) {
            // Mauritania
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_mr);
        } else if (region.equalsIgnoreCase("ml")) {
            // Mali
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_ml);
        } else if (region.equalsIgnoreCase("gn")) {
            // Guinea
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_gn);
        } else if (region.equalsIgnoreCase("ci")) {
            // Cote D'Ivoire (Ivory Coast)
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_ci);
        } else if (region.equalsIgnoreCase("bf")) {
            // Burkina Faso
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_bf);
        } else if (region.equalsIgnoreCase("ne")) {
            // Niger
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_ne);
        } else if (region.equalsIgnoreCase("tg")) {
            // Togo
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_tg);
        } else if (region.equalsIgnoreCase("bj")) {
            // Benin
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_bj);
        } else if (region.equalsIgnoreCase("mu")) {
            // Mauritius
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_mu);
        } else if (region.equalsIgnoreCase("lr")) {
            // Liberia
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_lr);
        } else if (region.equalsIgnoreCase("gh")) {
            // Ghana
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_gh);
        } else if (region.equalsIgnoreCase("ng")) {
            // Nigeria
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_ng);
        } else if (region.equalsIgnoreCase("td")) {
            // Chad
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_td);
        } else if (region.equalsIgnoreCase("cf")) {
            // Central African Republic
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_cf);
        } else if (region.equalsIgnoreCase("cm")) {
            // Cameroon
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_cm);
        } else if (region.equalsIgnoreCase("cv")) {
            // Cape Verde
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_cv);
        } else if (region.equalsIgnoreCase("st")) {
            // Sao Tome and Principe
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_st);
        } else if (region.equalsIgnoreCase("gq")) {
            // Equatorial Guinea
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_gq);
        } else if (region.equalsIgnoreCase("ga")) {
            // Gabon
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_ga);
        } else if (region.equalsIgnoreCase("cg")) {
            // Congo
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_cg);
        } else if (region.equalsIgnoreCase("ao")) {
            // Angola
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_ao);
        } else if (region.equalsIgnoreCase("gw")) {
            // Guinea-Bissau
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_gw);
        } else if (region.equalsIgnoreCase("sc")) {
            // Seychelles
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_sc);
        } else if (region.equalsIgnoreCase("sd")) {
            // Sudan
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_sd);
        } else if (region.equalsIgnoreCase("rw")) {
            // Rwanda
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_rw);
        } else if (region.equalsIgnoreCase("et")) {
            // Ethiopia
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_et);
        } else if (region.equalsIgnoreCase("so")) {
            // Somalia
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_so);
        } else if (region.equalsIgnoreCase("dj")) {
            // Djibouti
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_dj);
        } else if (region.equalsIgnoreCase("ke")) {
            // Kenya
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_ke);
        } else if (region.equalsIgnoreCase("tz")) {
            // Tanzania, United Republic of
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_tz);
        } else if (region.equalsIgnoreCase("ug")) {
            // Uganda
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_ug);
        } else if (region.equalsIgnoreCase("bi")) {
            // Burundi
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_bi);
        } else if (region.equalsIgnoreCase("mz")) {
            // Mozambique
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_mz);
        } else if (region.equalsIgnoreCase("zm")) {
            // Zambia
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_zm);
        } else if (region.equalsIgnoreCase("mg")) {
            // Madagascar
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_mg);
        } else if (region.equalsIgnoreCase("re")) {
            // Reunion
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_re);
        } else if (region.equalsIgnoreCase("zw")) {
            // Zimbabwe
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_zw);
        } else if (region.equalsIgnoreCase("na")) {
            // Namibia
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_na);
        } else if (region.equalsIgnoreCase("mw")) {
            // Malawi
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_mw);
        } else if (region.equalsIgnoreCase("ls")) {
            // Lesotho
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_ls);
        } else if (region.equalsIgnoreCase("bw")) {
            // Botswana
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_bw);
        } else if (region.equalsIgnoreCase("sz")) {
            // Swaziland
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_sz);
        } else if (region.equalsIgnoreCase("km")) {
            // Comoros
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_km);
        } else if (region.equalsIgnoreCase("za")) {
            // South Africa
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_za);
        } else if (region.equalsIgnoreCase("er")) {
            // Eritrea
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_er);
        } else if (region.equalsIgnoreCase("bz")) {
            // Belize
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_bz);
        } else if (region.equalsIgnoreCase("gt")) {
            // Guatemala
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_gt);
        } else if (region.equalsIgnoreCase("sv")) {
            // El Salvador
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_sv);
        } else if (region.equalsIgnoreCase("hn")) {
            // Honduras
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_hn);
        } else if (region.equalsIgnoreCase("ni")) {
            // Nicaragua
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_ni);
        } else if (region.equalsIgnoreCase("cr")) {
            // Costa Rica
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_cr);
        } else if (region.equalsIgnoreCase("pa")) {
            // Panama
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_pa);
        } else if (region.equalsIgnoreCase("pe")) {
            // Peru
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_pe);
        } else if (region.equalsIgnoreCase("ar")) {
            // Argentina
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_ar);
        } else if (region.equalsIgnoreCase("br")) {
            // Brazil
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_br);
        } else if (region.equalsIgnoreCase("cl")) {
            // Chile
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_cl);
        } else if (region.equalsIgnoreCase("co")) {
            // Colombia
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_co);
        } else if (region.equalsIgnoreCase("ve")) {
            // Venezuela, Bolivarian Republic
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_ve);
        } else if (region.equalsIgnoreCase("bo")) {
            // Bolivia
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_bo);
        } else if (region.equalsIgnoreCase("gy")) {
            // Guyana
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_gy);
        } else if (region.equalsIgnoreCase("ec")) {
            // Ecuador
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_ec);
        } else if (region.equalsIgnoreCase("gf")) {
            // French Guiana
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_gf);
        } else if (region.equalsIgnoreCase("py")) {
            // Paraguay
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_py);
        } else if (region.equalsIgnoreCase("sr")) {
            // Suriname
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_sr);
        } else if (region.equalsIgnoreCase("uy")) {
            // Uruguay
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_uy);
        } else if (region.equalsIgnoreCase("fk")) {
            // Falkland Islands (Malvinas)
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_fk);
        } else if (region.equalsIgnoreCase("mm")) {
            // Myanmar
            regionLabel = context.getResources().getString(R.string.otros_wifi_regiones_mm);
        }

        // This is the default from the start of the method unless a branch overwrote it. For
        // example, "GB" matches the "gb" branch and returns the otros_wifi_regiones_gb string,
        // while "zz" matches nothing and returns the desconocido string. The result is whatever
        // the resource lookup produced, so an empty resource value would be returned unchanged.
        return regionLabel;
    }
}
