/*
 * The two toolbar navigation icons that EasyMapSearchController animates between.
 */
package com.beldario.appid1507.map_module.easymap;

enum NavIcon {
    BURGER, ARROW
}
