/*
 * Package-private constants: the standard 64-character base64 alphabet and padding character.
 */
package com.evdario.tool;

class Shared {

   static String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
   static char pad = '=';


}
