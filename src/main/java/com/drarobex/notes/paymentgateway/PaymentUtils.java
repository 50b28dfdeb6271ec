/*
 * Shortens text of 20 or more characters by keeping, in order, whole space-separated words that
 * still fit in 20 characters, skipping any that do not. Text with no space after its first
 * character, or whose words all fail to fit, is cut to its first 19 characters. Shorter text is
 * returned unchanged.
 */
package com.drarobex.notes.paymentgateway;

public class PaymentUtils {
    public static String wrapText(String s) {
        StringBuffer modString = new StringBuffer();
        if(s.length()>=20){
            if(s.indexOf(" ")>0)
            {
                String[] words = s.split(" ");
                int spaceLeft=20;
                for(int i=0;i<words.length;i++)
                {
                    // Example: "Monthly tuition fee for March" keeps Monthly, tuition and fee,
                    // which leaves 1 space free, then skips "for" and "March", giving "Monthly
                    // tuition fee".
                    if( (words[i].length()+1)<=spaceLeft )
                    {
                        if(modString.length()!=0) {
                            modString.append(" ");
                            spaceLeft -= 1;
                        }
                        modString.append(words[i]);
                        spaceLeft = spaceLeft-words[i].length();
                    }
                }
            }
            else
            {
                modString.append(s.substring(0,19));
            }
        }
        else
        {
            modString = modString.append(s);
        }
        // Nothing fit in the limit: fall back to a hard cut of the text
        if(modString.length()==0 && s.length()>=20)
        {
            modString.append(s.substring(0, 19));
        }
        return modString.toString();
    }
}
