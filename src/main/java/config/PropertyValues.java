package config;

public class PropertyValues extends PropertyParser
{
}
