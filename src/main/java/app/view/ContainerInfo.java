package app.view;

public interface ContainerInfo {
}
