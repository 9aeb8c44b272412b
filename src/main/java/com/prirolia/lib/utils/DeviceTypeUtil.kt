/*
 * Turns a numeric code t into a localized string from the app's string resources, read through the
 * supplied Context. For some codes the choice is refined by a prefix of the serial string sn or by
 * a subtype number. The single method stores the chosen string in the mutable type field and also
 * returns it, so the field always holds the result of the latest call. Codes without their own
 * string fall back to o_type_00, whether they are listed or not. Callers that share one instance
 * overwrite each other's field.
 */
package com.prirolia.lib.utils

import android.content.Context
import com.prirolia.lib.R

class DeviceTypeUtil() {

    /**
     * Stays empty until type() is first called. After that, each call replaces it. Being a public
     * var, it can also be changed from outside.
     */
    var type: String = ""

    @JvmOverloads
    fun type(context:Context,t: Int, sn: String, subtype: Int = 0): String {
        when (t) {

            1 -> {
                type = context.resources.getString(R.string.o_type_01)
            }
            2 -> {
                type = context.resources.getString(R.string.o_type_02)
            }
            3 -> {
                type = context.resources.getString(R.string.o_type_03)
            }
            4 -> {
                type = context.resources.getString(R.string.o_type_04)
            }
            5 -> {
                type = context.resources.getString(R.string.o_type_05)
            }
            6 -> {
                type = context.resources.getString(R.string.o_type_06)
            }
            7 -> {
                type = context.resources.getString(R.string.o_type_07)
            }
            8 -> {
                // Takes the first 7 characters of sn, so t=8 needs an sn of at least 7 characters,
                // or substring throws StringIndexOutOfBoundsException. A match gives o_type_08_2,
                // and any other prefix gives o_type_08_1.
                if (sn.substring(0, 7) == "085553F") {
                    type = context.resources.getString(R.string.o_type_08_2)
                } else {
                    type = context.resources.getString(R.string.o_type_08_1)
                }
            }
            9 -> {
                type = context.resources.getString(R.string.o_type_09)
            }
            10 -> {
                type = context.resources.getString(R.string.o_type_0A)
            }
            11 -> {
                type = context.resources.getString(R.string.o_type_0B)
            }
            12 -> {
                type = context.resources.getString(R.string.o_type_0C)
            }
            13 -> {
                type = context.resources.getString(R.string.o_type_0D)
            }
            14 -> {
                type = context.resources.getString(R.string.o_type_0E)
            }
            15 -> {
                type = context.resources.getString(R.string.o_type_0F)
            }
            16 -> {
                // Subtype 0, which is also the default, and subtype 1 share one string. For
                // example, type(ctx, 16, sn) gives o_type_10, subtype 2 gives o_type_10_2, and
                // subtype 3 gives o_type_00.
                when (subtype) {
                    0, 1 -> {
                        type = context.resources.getString(R.string.o_type_10)
                    }
                    2 -> {
                        type = context.resources.getString(R.string.o_type_10_2)
                    }
                    else -> {
                        type = context.resources.getString(R.string.o_type_00)
                    }
                }
            }
            // Codes 17, 19, 27, 33, 34, 37 and 38 are mapped to o_type_00 explicitly, which is the
            // same result the else branch would give.
            17 -> {
                type = context.resources.getString(R.string.o_type_00)
            }
            18 -> {

                // Takes an 8-character prefix, so sn must be at least 8 characters long here. For
                // example, sn "12525304…" gives o_type_12_4, and any other prefix gives o_type_00.
                when (sn.substring(0, 8)) {
                    "12525303" -> type = context.resources.getString(R.string.o_type_12_3)
                    "12525304" -> type = context.resources.getString(R.string.o_type_12_4)
                    "12525305" -> type = context.resources.getString(R.string.o_type_12_5)
                    else -> type = context.resources.getString(R.string.o_type_00)

                }
            }
            19 -> {
                type = context.resources.getString(R.string.o_type_00)

            }
            20 -> {
                // From code 10 onward, most resource suffixes are the code in hexadecimal: 20
                // gives o_type_14 and 32 gives o_type_20. Code 45 is an exception and reuses
                // o_type_1D.
                type = context.resources.getString(R.string.o_type_14)

            }
            21 -> {
                type = context.resources.getString(R.string.o_type_15)

            }
            22 -> {
                type = context.resources.getString(R.string.o_type_16)

            }
            23 -> {
                type = context.resources.getString(R.string.o_type_17)

            }
            24 -> {
                type = context.resources.getString(R.string.o_type_18)

            }
            25 -> {
                type = context.resources.getString(R.string.o_type_19)

            }
            26 -> {

                // Takes a 6-character prefix, so sn needs at least 6 characters. Two of the
                // prefixes reuse the strings of codes 21 and 22 (o_type_15 and o_type_16). The
                // prefix "1A5253" hands the choice to subtype instead.
                when (sn.substring(0, 6)) {
                    "1A5254" -> type = context.resources.getString(R.string.o_type_15)
                    "1A5255" -> type = context.resources.getString(R.string.o_type_16)
                    "1A5256" -> type = context.resources.getString(R.string.o_type_1A_2)
                    "1A5257" -> type = context.resources.getString(R.string.o_type_1A_3)
                    "1A5258" -> type = context.resources.getString(R.string.o_type_1A_1)
                    "1A5259" -> type = context.resources.getString(R.string.o_type_1A_5)
                    "1A525A" -> type = context.resources.getString(R.string.o_type_1A_6)

                    "1A5253" -> {
                        // Here subtype 0, the default, falls to else and gives o_type_00. A caller
                        // that leaves out subtype therefore gets o_type_00 for this prefix.
                        // o_type_1A_4 can be reached only through subtype 4 on this path.
                        when (subtype) {
                            1 -> type = context.resources.getString(R.string.o_type_1A_1)
                            2 -> type = context.resources.getString(R.string.o_type_1A_2)
                            3 -> type = context.resources.getString(R.string.o_type_1A_3)
                            4 -> type = context.resources.getString(R.string.o_type_1A_4)
                            5 -> type = context.resources.getString(R.string.o_type_1A_5)
                            else -> type = context.resources.getString(R.string.o_type_00)
                        }
                    }

                    else -> type = context.resources.getString(R.string.o_type_00)
                }
            }
            27 -> {
                type = context.resources.getString(R.string.o_type_00)

            }
            28 -> {
                type = context.resources.getString(R.string.o_type_1C)

            }
            29 -> {
                type = context.resources.getString(R.string.o_type_1D)

            }
            30 -> {
                type = context.resources.getString(R.string.o_type_1E)

            }
            31 -> {
                type = context.resources.getString(R.string.o_type_1F)

            }
            32 -> {
                type = context.resources.getString(R.string.o_type_20)

            }
            33 -> {
                type = context.resources.getString(R.string.o_type_00)
            }
            34 -> {
                type = context.resources.getString(R.string.o_type_00)
            }
            35 -> {
                type = context.resources.getString(R.string.o_type_23)

            }
            36 -> {
                type = context.resources.getString(R.string.o_type_24)

            }
            37 -> {
                type = context.resources.getString(R.string.o_type_00)
            }
            38 -> {
                type = context.resources.getString(R.string.o_type_00)
            }
            39 -> {
                type = context.resources.getString(R.string.o_type_27)
            }
            40 -> {
                type = context.resources.getString(R.string.o_type_28)
            }
            41 -> {
                // Subtypes 0, 1 and 2 share o_type_29, and 3 gives o_type_29_3. A negative subtype
                // or one above 3 gives o_type_00.
                when (subtype) {
                    0, 1, 2 -> {
                        type = context.resources.getString(R.string.o_type_29)
                    }
                    3 -> {
                        type = context.resources.getString(R.string.o_type_29_3)
                    }
                    else -> {
                        type = context.resources.getString(R.string.o_type_00)
                    }
                }
            }
            42 -> {
                type = context.resources.getString(R.string.o_type_2A)
            }
            43 -> {
                // Subtypes 0, 3 and 4 all give o_type_2B_1, and 2 gives o_type_2B_2. Subtype 1 is
                // not listed, so it reaches else: type(ctx, 43, sn, 1) returns o_type_00.
                when (subtype) {
                    0 -> {
                        type = context.resources.getString(R.string.o_type_2B_1)
                    }
                    2 -> {
                        type = context.resources.getString(R.string.o_type_2B_2)
                    }
                    3, 4 -> {
                        type = context.resources.getString(R.string.o_type_2B_1)
                    }
                    else -> {
                        type = context.resources.getString(R.string.o_type_00)
                    }
                }
            }
            44 -> {
                // Takes a 7-character prefix, so sn needs at least 7 characters. It maps onto the
                // same strings as the code 26 prefixes, plus o_type_1A_7, which is reached only
                // here.
                when (sn.substring(0, 7)) {
                    "2C52530" -> type = context.resources.getString(R.string.o_type_15)
                    "2C52531" -> type = context.resources.getString(R.string.o_type_16)
                    "2C52532" -> type = context.resources.getString(R.string.o_type_1A_1)
                    "2C52533" -> type = context.resources.getString(R.string.o_type_1A_2)
                    "2C52534" -> type = context.resources.getString(R.string.o_type_1A_3)
                    "2C52535" -> type = context.resources.getString(R.string.o_type_1A_5)
                    "2C52536" -> type = context.resources.getString(R.string.o_type_1A_6)
                    "2C52537" -> type = context.resources.getString(R.string.o_type_1A_7)
                    else -> type = context.resources.getString(R.string.o_type_00)
                }
            }
            45 -> {
                // Shares o_type_1D with code 29, so these two codes give the same text.
                type = context.resources.getString(R.string.o_type_1D)
            }
            46 -> {
                type = context.resources.getString(R.string.o_type_2E_2)
            }
            47 -> {
                type = context.resources.getString(R.string.o_type_2F)
            }
            // Codes 254 and 255 have their own strings. Codes 48 through 253, and any negative
            // code, go to the else branch.
            254 -> {
                type = context.resources.getString(R.string.o_type_254)
            }
            255 -> {
                type = context.resources.getString(R.string.o_type_255)
            }

            else -> {
                // The fallback for every t not listed above, for example type(ctx, 100, sn)
                // returns o_type_00.
                type = context.resources.getString(R.string.o_type_00)

            }

        }
        // Returns the same string that was just stored in the field, so callers can use either the
        // return value or type.
        return type
    }
}
