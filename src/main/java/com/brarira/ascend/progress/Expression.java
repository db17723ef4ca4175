package com.brarira.ascend.progress;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.ToDoubleFunction;

/**
 * A formula in one variable {@code x}, read from config text and compiled once.
 * <p>
 * Grammar: numbers, {@code x}, {@code + - * / ^} with the usual precedence ({@code ^} binds tightest and is
 * right-associative, so {@code 2^3^2} is {@code 2^9}), unary minus ({@code -x^2} is {@code -(x^2)}), parentheses,
 * and functions, each a plain {@link Math} call: sqrt, cbrt, abs, signum, floor, ceil, round, exp, log, log10, sin,
 * cos, tan (one argument) and min, max, pow (two arguments).
 * <p>
 * {@code stairs(x, stretch, steepness, xOffset, yOffset, yLimit)} is a staircase in x: with
 * {@code u = stretch * (x - xOffset)}, each whole step of u adds 1, and inside a step the rise follows
 * {@code f^s / (f^s + (1 - f)^s)} for the fraction {@code f} of u and {@code s = steepness} (1 is a straight ramp,
 * higher values make sharper steps). The result is {@code min(yLimit, yOffset + floor(u) + rise)}: moved right by
 * xOffset, up by yOffset, stretched by stretch and never above yLimit. It never falls as x grows; the default
 * {@code stairs(x,0.2,2.4,17,10,25)} gives about 7 at level 1, 10 at level 17 and 25 from level 92 on.
 */
public final class Expression {

    /**
     * Keys are name, "/" and argument count. A known name called with the wrong number of
     * arguments is not found, and compile reports it as an unknown function.
     */
    private static final Map<String, ToDoubleFunction<double[]>> FUNCTIONS = Map.ofEntries(
            Map.entry("sqrt/1", a -> Math.sqrt(a[0])),
            Map.entry("cbrt/1", a -> Math.cbrt(a[0])),
            Map.entry("abs/1", a -> Math.abs(a[0])),
            Map.entry("signum/1", a -> Math.signum(a[0])),
            Map.entry("floor/1", a -> Math.floor(a[0])),
            Map.entry("ceil/1", a -> Math.ceil(a[0])),
            Map.entry("round/1", a -> Math.round(a[0])),
            Map.entry("exp/1", a -> Math.exp(a[0])),
            Map.entry("log/1", a -> Math.log(a[0])),
            Map.entry("log10/1", a -> Math.log10(a[0])),
            Map.entry("sin/1", a -> Math.sin(a[0])),
            Map.entry("cos/1", a -> Math.cos(a[0])),
            Map.entry("tan/1", a -> Math.tan(a[0])),
            Map.entry("min/2", a -> Math.min(a[0], a[1])),
            Map.entry("max/2", a -> Math.max(a[0], a[1])),
            Map.entry("pow/2", a -> Math.pow(a[0], a[1])),
            Map.entry("stairs/6", a -> stairs(a[0], a[1], a[2], a[3], a[4], a[5])));

    private interface Node {
        double at(double x);
    }

    private final Node root;

    private Expression(Node root) {
        this.root = root;
    }

    /**
     * Parses {@code source}; a malformed formula throws an {@link IllegalArgumentException}.
     */
    public static Expression compile(String source) {
        // Lowercasing with Locale.ROOT makes function names and x case-insensitive, so "SQRT(X)"
        // works. It also turns an exponent "1E5" into the 'e' that atom looks for, whatever the
        // JVM's locale.
        Parser parser = new Parser(source.toLowerCase(Locale.ROOT));
        Node root = parser.sum();
        // Trailing whitespace is allowed. Any other leftover text, such as a stray ')', is an
        // error rather than being ignored.
        parser.skipSpaces();
        if (parser.pos < parser.text.length()) {
            throw parser.error("unexpected '" + parser.text.charAt(parser.pos) + "'");
        }
        return new Expression(root);
    }

    public double evaluate(double x) {
        return root.at(x);
    }

    private static double stairs(double x, double stretch, double steepness, double xOffset, double yOffset,
            double yLimit) {
        // Example with the default stairs(x,0.2,2.4,17,10,25) at x = 1: u = -3.2, step = -4, f =
        // 0.8. Then rise = 0.585 / (0.585 + 0.021) ≈ 0.965, and the result is 10 - 4 + 0.965 ≈
        // 6.97.
        double u = stretch * (x - xOffset);
        double step = Math.floor(u);
        // floor keeps f in [0, 1) even for negative u.
        double f = u - step;
        double up = Math.pow(f, steepness);
        // With steepness above 0, rise is 0 at f = 0 and nears 1 as f nears 1, so each step joins
        // the next without a jump.
        double rise = up / (up + Math.pow(1.0 - f, steepness));
        return Math.min(yLimit, yOffset + step + rise);
    }

    private static final class Parser {
        final String text;
        int pos;

        Parser(String text) {
            this.text = text;
        }

        Node sum() {
            Node left = product();
            while (true) {
                // The lambda needs an effectively final copy because left is reassigned. Each pass
                // wraps the previous tree, so "a - b - c" is (a - b) - c.
                Node l = left;
                if (eat('+')) {
                    Node r = product();
                    left = x -> l.at(x) + r.at(x);
                } else if (eat('-')) {
                    Node r = product();
                    left = x -> l.at(x) - r.at(x);
                } else {
                    return left;
                }
            }
        }

        Node product() {
            Node left = unary();
            while (true) {
                // The lambda needs an effectively final copy because left is reassigned. Each pass
                // wraps the previous tree, so "a / b / c" is (a / b) / c.
                Node l = left;
                if (eat('*')) {
                    Node r = unary();
                    left = x -> l.at(x) * r.at(x);
                } else if (eat('/')) {
                    Node r = unary();
                    left = x -> l.at(x) / r.at(x);
                } else {
                    return left;
                }
            }
        }

        Node unary() {
            // Minus is handled above power, so "-x^2" negates the whole power.
            if (eat('-')) {
                Node operand = unary();
                return x -> -operand.at(x);
            }
            if (eat('+')) {
                return unary();
            }
            return power();
        }

        Node power() {
            Node base = atom();
            if (eat('^')) {
                // The exponent is parsed with unary, which comes back to power. That makes "2^3^2"
                // equal 2^9 and allows "2^-1".
                Node exponent = unary();
                return x -> Math.pow(base.at(x), exponent.at(x));
            }
            return base;
        }

        Node atom() {
            skipSpaces();
            if (eat('(')) {
                Node inner = sum();
                expect(')');
                return inner;
            }
            int start = pos;
            // A number starts with a digit or '.'. The scan accepts any run of digits and dots, so
            // "1.2.3" reaches parseDouble and is reported as a bad number.
            if (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.')) {
                while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.')) pos++;
                // The exponent marker is only lowercase 'e' because the text was lowercased. "2e"
                // with no digits after it also fails as a bad number.
                if (pos < text.length() && text.charAt(pos) == 'e') {
                    pos++;
                    if (pos < text.length() && (text.charAt(pos) == '+' || text.charAt(pos) == '-')) pos++;
                    while (pos < text.length() && Character.isDigit(text.charAt(pos))) pos++;
                }
                double value;
                try {
                    value = Double.parseDouble(text.substring(start, pos));
                } catch (NumberFormatException bad) {
                    throw error("bad number '" + text.substring(start, pos) + "'");
                }
                // A constant node ignores x.
                return x -> value;
            }
            while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || text.charAt(pos) == '_')) pos++;
            String name = text.substring(start, pos);
            // An empty name means the next character is an operator or ')', or the text has ended.
            if (name.isEmpty()) {
                throw error(pos < text.length() ? "unexpected '" + text.charAt(pos) + "'" : "unexpected end");
            }
            // x is the only variable. Any other bare name must be followed by '(', so "y" fails
            // with "expected '('".
            if (name.equals("x")) {
                return x -> x;
            }
            expect('(');
            List<Node> args = new ArrayList<>();
            // "f()" gives zero arguments, which no entry in FUNCTIONS matches.
            if (!eat(')')) {
                do {
                    args.add(sum());
                } while (eat(','));
                expect(')');
            }
            ToDoubleFunction<double[]> function = FUNCTIONS.get(name + "/" + args.size());
            if (function == null) {
                throw error("unknown function " + name + " with " + args.size() + " argument(s)");
            }
            Node[] nodes = args.toArray(new Node[0]);
            return x -> {
                // A new array is built on every evaluation, with the arguments computed left to
                // right.
                double[] values = new double[nodes.length];
                for (int i = 0; i < nodes.length; i++) values[i] = nodes[i].at(x);
                return function.applyAsDouble(values);
            };
        }

        void skipSpaces() {
            while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) pos++;
        }

        boolean eat(char c) {
            // Skipping whitespace here lets spaces appear around every token.
            skipSpaces();
            if (pos < text.length() && text.charAt(pos) == c) {
                pos++;
                return true;
            }
            return false;
        }

        void expect(char c) {
            if (!eat(c)) {
                throw error("expected '" + c + "'");
            }
        }

        IllegalArgumentException error(String message) {
            // pos is the zero-based index in the lowercased text.
            return new IllegalArgumentException(message + " at " + pos + " in '" + text + "'");
        }
    }
}
