// Stand-in for the payment service that charges the business app's purchases: it never charges (it answers unpaid).
package billing;

public class PaymentService {

    /** Answers a charge: true when the amount was paid. */
    public interface Charger {
        boolean charge(String description, double amount);
    }

    private static Charger charger = new Charger() {
        public boolean charge(String description, double amount) {
            return false;
        }
    };

    /** Puts another answerer in the place of this stand-in's own, which never charges. */
    public static void setCharger(Charger other) {
        charger = other;
    }

    /** Charges the amount; true when it was paid. */
    public static boolean charge(String description, double amount) {
        return charger.charge(description, amount);
    }
}
