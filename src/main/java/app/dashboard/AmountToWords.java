/*
 * Spells a whole number of rupees in words. It splits the number on Indian place values (crore,
 * lakh, thousand, hundred) and recurses on each quotient and remainder.
 */
package app.dashboard;

/** A rupee amount in words, in the Indian system: "1,25,000" reads "One Lakh Twenty Five Thousand Rupees". */
public class AmountToWords {

    private static final String[] ONES = {"", "One", "Two", "Three", "Four", "Five", "Six", "Seven", "Eight", "Nine",
            "Ten", "Eleven", "Twelve", "Thirteen", "Fourteen", "Fifteen", "Sixteen", "Seventeen", "Eighteen", "Nineteen"};
    private static final String[] TENS = {"", "", "Twenty", "Thirty", "Forty", "Fifty", "Sixty", "Seventy", "Eighty", "Ninety"};

    /** Throws NumberFormatException for text that isn't a whole number of rupees. */
    public static String convert(String amount) {
        // Surrounding spaces are trimmed first; digit-grouping commas or a decimal part make
        // parseLong throw.
        long rupees = Long.parseLong(amount.trim());
        return rupees == 0 ? "Zero Rupees" : words(rupees) + " Rupees";
    }

    /**
     * Peels off the largest place value present and recurses on both parts. For 125000 the lakh
     * branch gives words(1) + " Lakh", then words(25000) gives "Twenty Five Thousand".
     */
    private static String words(long n) {
        if (n >= 10000000) {
            // The crore count can itself exceed a crore, so words(n / 10000000) recurses again;
            // 1000000000 reads "One Hundred Crore".
            return join(words(n / 10000000) + " Crore", n % 10000000);
        } else if (n >= 100000) {
            return join(words(n / 100000) + " Lakh", n % 100000);
        } else if (n >= 1000) {
            return join(words(n / 1000) + " Thousand", n % 1000);
        } else if (n >= 100) {
            return join(words(n / 100) + " Hundred", n % 100);
        } else if (n >= 20) {
            // Reached only for 20 to 99, which is why TENS leaves indexes 0 and 1 empty. 25 gives
            // TENS[2] "Twenty", then ONES[5] "Five".
            return join(TENS[(int) (n / 10)], n % 10);
        }
        return ONES[(int) n];
    }

    /** A unit's words and the words of what is left below it, one space apart. */
    private static String join(String unit, long rest) {
        // A zero remainder adds nothing, so 2000 reads "Two Thousand" with no trailing word.
        return rest == 0 ? unit : unit + " " + words(rest);
    }
}
