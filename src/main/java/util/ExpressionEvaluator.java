/*
 * Evaluates arithmetic text with two operator-precedence stacks: numbers are pushed as they are
 * read, and each operator first reduces any stacked operators of equal or higher priority, which
 * gives left-to-right order. The stacks are static, so every call shares them and clears them at
 * its start.
 */
package util;

import java.util.Stack;

public final class ExpressionEvaluator {
    public static final Stack<Double> numberStack = new Stack<>();
    public static final Stack<Character> operatorStack = new Stack<>();

    // Evaluates an infix expression; returns null on an unsupported character.
    public static Double evaluate(String expression) {
        numberStack.clear();
        operatorStack.clear();
        for (int i = 0; i < expression.length(); i++) {
            char c = expression.charAt(i);
            // Consumes the whole run of digits and dots, then steps back one so the loop's
            // increment lands on the next unread character; in "12+3" the run "12" ends with i on
            // '2'.
            if (Character.isDigit(c) || c == '.') {
                StringBuilder numberStr = new StringBuilder();
                while (i < expression.length() && (Character.isDigit(expression.charAt(i)) || expression.charAt(i) == '.')) {
                    numberStr.append(expression.charAt(i));
                    i++;
                }
                i--;
                numberStack.push(Double.parseDouble(numberStr.toString()));
            } else if (c == '(') {
                operatorStack.push(c);
            } else if (c == ')') {
                while (!operatorStack.isEmpty() && operatorStack.peek() != '(') {
                    applyOperator(numberStack, operatorStack);
                }
                // Discards the matching '(' once everything above it has been reduced.
                operatorStack.pop();
            } else if (c == '+' || c == '-' || c == '×' || c == '*' || c == '÷' || c == '/' || c == '%') {
                // Using <= reduces equal priorities first: for "8-3-2" the first '-' is applied
                // before the second is pushed, giving 3 rather than 7. A stacked '(' has priority
                // -1, so reduction stops there.
                while (!operatorStack.isEmpty() && getPriority(c) <= getPriority(operatorStack.peek())) {
                    applyOperator(numberStack, operatorStack);
                }
                operatorStack.push(c);
            } else {
                return null;
            }
        }
        while (!operatorStack.isEmpty()) {
            applyOperator(numberStack, operatorStack);
        }
        return numberStack.pop();
    }

    /**
     * Pops the right operand first, so b is the later number; for "7/2" a is 7 and b is 2, giving
     * 3.5.
     */
    public static void applyOperator(Stack<Double> numberStack, Stack<Character> operatorStack) {
        double b = numberStack.pop();
        double a = numberStack.pop();
        char operator = operatorStack.pop();
        double result = 0;
        switch (operator) {
            case '+':
                result = a + b;
                break;
            case '-':
                result = a - b;
                break;
            case '×':
            case '*':
                result = a * b;
                break;
            case '÷':
            case '/':
                result = a / b;
                break;
            case '%':
                result = a % b;
                break;
        }
        numberStack.push(result);
    }

    /**
     * Any other character, including '(', gets -1, which is below every operator.
     */
    public static int getPriority(char operator) {
        switch (operator) {
            case '+':
            case '-':
                return 1;
            case '×':
            case '*':
            case '÷':
            case '/':
                return 2;
            case '%':
                return 2;
            default:
                return -1;
        }
    }
}
