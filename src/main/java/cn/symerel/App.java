/*
 * Entry point that only prints a fixed greeting to standard output.
 */
package cn.symerel;

/**
 * Hello world!
 */
public class App {
    public static void main(String[] args) {
        System.out.println("Hello World!");
    }
}
