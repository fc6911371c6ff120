package jp.prilevo.cloudnine9.logic;

/**
 * App用パラメータ
 *
 *
 *
 */
public class AppParams {
}
